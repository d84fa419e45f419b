package ji.filter.tiff;

import app.decode.G3TiffDecoder;
import app.decode.G4Decoder;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.FormatException;
import ji.fileio.ReversingStream;
import ji.v1event.CompletionListener;

/**
 * Decodes the pages of an open TiffReader into ImageSources, with the decoder the page's
 * Compression tag names:
 * <ul>
 * <li>3 (CCITT T.4, one- or two-dimensional): G3TiffDecoder;</li>
 * <li>4 (CCITT T.6): G4Decoder;</li>
 * <li>1 (none) and 5 (LZW): ImageRowDecoder and LzwDecoder.</li>
 * </ul>
 * Bilevel pages become run rows whose first colour is white when the page is WhiteIsZero
 * (photometric 0) and black when it is BlackIsZero. Tiled pages are not read, nor are CCITT
 * modified Huffman pages (compression 2): G3TiffDecoder reads rows that start with an EOL.
 */
public class TiffPageDecoder {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final TiffReader reader;

	public TiffPageDecoder(TiffReader reader) {
		this.reader = reader;
	}

	/**
	 * Decodes a page.
	 *
	 * @param index the page, from 0.
	 * @param page the page's record, from TiffReader.getPage.
	 * @param listener gets the decoders' progress events; may be null.
	 * @throws FormatException for a tiled page, or a compression no decoder reads.
	 */
	public ImageSource decode(int index, PageImage page, CompletionListener listener) throws Exception {
		TiffImage image = reader.getImage(index);
		TiffDirectory dir = image.directories[0];
		ImageSource sink = new ImageSource();

		if (image.tiled) throw new FormatException("Tiled TIFF pages are not read");

		sink.setSize(image.width, image.height);

		switch (image.compression) {
		case 3:
		case 4:
			if (image.depth != 1) throw new FormatException("CCITT compression of " + image.depth + " bits a pixel");

			sink.setOption(1, false);
			sink.setPalette((page.photometric == 1) ? new int[] { BLACK, WHITE } : new int[] { WHITE, BLACK });

			int mode = dir.littleEndian ? ReversingStream.BYTE_ORDER : 0;

			// Fill order 2: the bits of each byte run from the lowest.
			if (TiffReader.intValue(dir, TiffTable.TAG_FILL_ORDER, 1) == 2) mode |= ReversingStream.BIT_ORDER;

			ReversingStream data = new ReversingStream(reader.getFile(), mode);

			try {
				if (image.compression == 4) decodeG4(image, page, sink, data, listener);
				else decodeG3(image, page, sink, data, listener);
			}
			finally {
				data.detach();
			}
			break;
		case 1:
		case 5:
			decodeRowStrips(image, page, sink, listener);
			break;
		default:
			throw new FormatException("TIFF compression " + image.compression + " is not read");
		}

		return sink;
	}

	private void decodeG3(TiffImage image, PageImage page, ImageSource sink, ReversingStream data, CompletionListener listener)
			throws Exception {
		G3TiffDecoder decoder = new G3TiffDecoder(reader.getName());
		// One-dimensional rows without fill bits before each EOL take the decoder's split
		// settings; the others its settings for whole pages.
		boolean split = page.compression == 0 && (page.faxOptions & 4) == 0;

		decoder.startDecode(listener, page, sink, data, CacheDirectory.getInstance(reader.getName()), this, split, false);

		try {
			int row = 0;

			for (int i = 0; i < image.strips.length; i++) {
				TiffRange strip = image.strips[i];

				page.startRow = row;
				decoder.decodeWithRetry(strip.rows, strip.offset, strip.length, row);
				row += strip.rows;
			}
		}
		finally {
			decoder.release();
		}
	}

	private void decodeG4(TiffImage image, PageImage page, ImageSource sink, ReversingStream data, CompletionListener listener)
			throws Exception {
		G4Decoder decoder = new G4Decoder(reader.getName());

		decoder.begin(listener, page, sink, data, CacheDirectory.getInstance(reader.getName()), this, false);

		try {
			int row = 0;

			for (int i = 0; i < image.strips.length; i++) {
				TiffRange strip = image.strips[i];

				page.startRow = row;
				decoder.decodeRows(strip.rows, strip.offset, strip.length, row);
				row += strip.rows;
			}
		}
		finally {
			decoder.end();
		}
	}

	/**
	 * Decodes the strips of an uncompressed or LZW page with ImageRowDecoder or LzwDecoder. Both
	 * take the viewer (app.document.DocumentViewer) for its invert flag.
	 */
	private void decodeRowStrips(TiffImage image, PageImage page, ImageSource sink, CompletionListener listener) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}
}
