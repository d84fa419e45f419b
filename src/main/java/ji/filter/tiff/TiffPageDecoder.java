package ji.filter.tiff;

import java.io.File;

import app.decode.G3TiffDecoder;
import app.decode.G4Decoder;
import app.decode.ImageRowDecoder;
import app.decode.LzwDecoder;
import app.document.DocumentViewer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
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
 * (photometric 0) and black when it is BlackIsZero; an LZW bilevel page is first decoded to a
 * temporary file of rows, which ImageRowDecoder then reads. Pages of 4 and 8 bits a pixel become
 * indexed rows (gray levels, or the ColorMap of a palette page), RGB pages RGB rows. Tiled and
 * planar pages are not read, nor are CCITT modified Huffman pages (compression 2): G3TiffDecoder
 * reads rows that start with an EOL.
 */
public class TiffPageDecoder {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final TiffReader reader;
	private final DocumentViewer viewer;

	/**
	 * @param viewer the viewer the pages are decoded for; ImageRowDecoder and LzwDecoder read its
	 * invert flags.
	 */
	public TiffPageDecoder(TiffReader reader, DocumentViewer viewer) {
		this.reader = reader;
		this.viewer = viewer;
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
	 * Decodes the strips of an uncompressed or LZW page with ImageRowDecoder or LzwDecoder.
	 */
	private void decodeRowStrips(TiffImage image, PageImage page, ImageSource sink, CompletionListener listener) throws Exception {
		TiffDirectory dir = image.directories[0];
		int depth = image.depth;

		if (image.planarConfig == 2 && image.samplesPerPixel > 1) throw new FormatException("Planar TIFF pages are not read");

		int mode = dir.littleEndian ? ReversingStream.BYTE_ORDER : 0;

		if (TiffReader.intValue(dir, TiffTable.TAG_FILL_ORDER, 1) == 2) mode |= ReversingStream.BIT_ORDER;

		switch (depth) {
		case 1:
			sink.setOption(1, false);
			sink.setPalette((page.photometric == 1) ? new int[] { BLACK, WHITE } : new int[] { WHITE, BLACK });
			break;
		case 4:
		case 8:
			sink.setOption((depth == 4) ? 2 : 3, false);
			sink.setPalette(palette(image));
			// Held in memory, so the decoders write the rows straight into it.
			sink.getPixelData();
			break;
		case 24:
		case 32:
			sink.setOption(4, false);
			break;
		default:
			throw new FormatException("TIFF pages of " + depth + " bits a pixel are not read");
		}

		if (image.compression == 1) decodeRaw(image, page, sink, reader.getFile(), mode, listener, false);
		else decodeLzw(image, page, sink, mode, listener);
	}

	/**
	 * @param packed the strips are in a file of their own, one after another, as many bytes as
	 * their rows take.
	 */
	private void decodeRaw(TiffImage image, PageImage page, ImageSource sink, FileHandle file, int mode, CompletionListener listener,
			boolean packed) throws Exception {
		ImageRowDecoder decoder = new ImageRowDecoder();

		decoder.prepareForNewImage(listener, page, sink, CacheDirectory.getInstance(reader.getName()), this, reader.getName());

		try {
			int row = 0;
			int offset = 0;

			for (int i = 0; i < image.strips.length; i++) {
				TiffRange strip = image.strips[i];
				int length = packed ? strip.rows * image.lineBytes : strip.length;

				page.startRow = row;
				decoder.decodeRows(file, listener, length, image.width, strip.rows, page, packed ? offset : strip.offset, row, sink, viewer,
						page.colorMode, mode);
				row += strip.rows;
				offset += length;
			}
		}
		finally {
			decoder.finishNewImage();
		}
	}

	private void decodeLzw(TiffImage image, PageImage page, ImageSource sink, int mode, CompletionListener listener) throws Exception {
		LzwDecoder decoder = new LzwDecoder(reader.getName());
		FileHandle file = reader.getFile();
		boolean cmyk = page.photometric == 5;
		// LzwDecoder inverts the levels of colour space 1 and converts colour space 5 (CMYK).
		int colorSpace = cmyk ? 5 : page.colorMode;
		String path = null;
		FileHandle rows = null;

		decoder.start(listener, image.height);

		try {
			// Bilevel rows are decoded to a file, which ImageRowDecoder reads as uncompressed
			// rows.
			if (image.depth == 1) {
				path = tempPath();
				rows = new FileHandle(path, true, false, 0, reader.getName());
			}

			int row = 0;

			for (int i = 0; i < image.strips.length; i++) {
				TiffRange strip = image.strips[i];
				byte[] data = new byte[strip.length];

				file.seek(strip.offset);
				file.read(data);

				page.startRow = row;
				decoder.decodeBlock(data, listener, data.length, image.width, strip.rows, image.depth, image.predictor, colorSpace, cmyk ? 1 : 0,
						sink, row * image.lineBytes, rows, viewer, false, row);
				row += strip.rows;
			}
		}
		catch (Throwable t) {
			if (rows != null) rows.close();
			if (path != null) FileHandle.delete(path, reader.getName());
			throw t;
		}
		finally {
			decoder.release();
		}

		if (rows != null) {
			try {
				decodeRaw(image, page, sink, rows, mode & ReversingStream.BYTE_ORDER, listener, true);
			}
			finally {
				rows.close();
				FileHandle.delete(path, reader.getName());
			}
		}
	}

	private String tempPath() throws Exception {
		CacheDirectory cache = CacheDirectory.getInstance(reader.getName());

		if (cache != null) return cache.createTempPath();

		File file = File.createTempFile("tif", ".tmp");

		file.deleteOnExit();

		return file.getPath();
	}

	/**
	 * @return the ColorMap of a palette page as ARGB; null for a gray page.
	 */
	private static int[] palette(TiffImage image) {
		if (image.colorMapRed == null) return null;

		int n = image.colorMapRed[0].length;
		int[] palette = new int[n];

		for (int i = 0; i < n; i++)
			palette[i] = 0xFF000000 | (image.colorMapRed[0][i] & 0xFF) << 16 | (image.colorMapGreen[0][i] & 0xFF) << 8
					| (image.colorMapBlue[0][i] & 0xFF);

		return palette;
	}
}
