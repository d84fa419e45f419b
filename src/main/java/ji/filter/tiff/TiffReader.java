package ji.filter.tiff;

import java.util.Hashtable;
import java.util.Vector;

import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.FormatException;
import ji.fileio.ReversingStream;

/**
 * Reads the structure of a TIFF file: the header, then every image file directory (IFD) into a
 * TiffDirectory and a TiffImage, one page per IFD, and makes a PageImage for each page.
 * TiffPageDecoder decodes the pages.
 */
public class TiffReader {

	private final String name;
	private FileHandle file = null;
	private ReversingStream in = null;
	private boolean littleEndian = false;
	private final Vector images = new Vector();

	/**
	 * @param name the log name of the viewer; the decoders read their options under it.
	 */
	public TiffReader(String name) {
		this.name = name;
	}

	/**
	 * Opens the file and reads its header and every IFD.
	 *
	 * @throws FormatException when the file is not a TIFF file.
	 */
	public void open(String path) throws Exception {
		close();

		file = new FileHandle(path, false, true, 0, name);
		in = new ReversingStream(file);

		int order = in.readShort();

		if (order == 0x4949) littleEndian = true;
		else if (order == 0x4D4D) littleEndian = false;
		else throw new FormatException("Not a TIFF file: " + path, false);

		in.setMode(littleEndian ? ReversingStream.BYTE_ORDER : 0);

		if (in.readShort() != 42) throw new FormatException("Not a TIFF file: " + path, false);

		long offset = in.readInt() & 0xFFFFFFFFL;
		long length = in.getLength();
		Hashtable seen = new Hashtable();
		TiffValueReader values = new TiffValueReader(CacheDirectory.getInstance(name), null, false, name);

		// The chain of IFDs ends at offset 0; an offset met twice would loop.
		while (offset > 0 && offset < length && seen.put(new Long(offset), Boolean.TRUE) == null) {
			TiffImage image = readDirectory(offset, values);

			images.addElement(image);
			offset = image.directories[0].nextOffset;
		}

		if (images.isEmpty()) throw new FormatException("No image in TIFF file: " + path, false);
	}

	public void close() throws Exception {
		if (in != null) in.detach();
		if (file != null) file.close();

		in = null;
		file = null;
		images.removeAllElements();
	}

	/**
	 * @return the open file, which the page decoder reads the strips from.
	 */
	public FileHandle getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public int getPageCount() {
		return images.size();
	}

	/**
	 * @param index the page, from 0.
	 */
	public TiffImage getImage(int index) {
		return (TiffImage) images.elementAt(index);
	}

	private TiffImage readDirectory(long offset, TiffValueReader values) throws Exception {
		TiffDirectory dir = new TiffDirectory();
		TiffImage image = new TiffImage();

		dir.littleEndian = littleEndian;
		dir.position = offset;
		image.flags = littleEndian ? 1 : 0;
		image.directories = new TiffDirectory[] { dir };

		in.seek(offset);

		int count = in.readShort();

		for (int i = 0; i < count; i++) {
			TiffEntry entry = new TiffEntry();

			entry.tag = in.readShort();
			entry.type = in.readShort();
			entry.count = in.readInt();
			entry.rawValue = in.readInt();
			entry.index = i;

			// Fields of an unknown type are skipped.
			if (entry.type >= 1 && entry.type < TiffTable.typeSizes.length) dir.putEntry(entry);
		}

		dir.nextOffset = in.readInt() & 0xFFFFFFFFL;

		TiffEntry[] entries = dir.getEntries();

		for (int i = 0; entries != null && i < entries.length; i++) {
			values.numerator = 0;
			values.denominator = 0;
			values.readValue(in, entries[i], image);
			entries[i].resolved = true;
		}

		fillImage(dir, image);

		return image;
	}

	private void fillImage(TiffDirectory dir, TiffImage image) throws Exception {
		image.width = dir.width = intValue(dir, TiffTable.TAG_WIDTH, 0);
		image.height = dir.height = intValue(dir, TiffTable.TAG_HEIGHT, 0);
		image.samplesPerPixel = intValue(dir, TiffTable.TAG_SAMPLES_PER_PIXEL, 1);
		image.depth = intValue(dir, TiffTable.TAG_BITS_PER_SAMPLE, 1) * image.samplesPerPixel;
		image.compression = intValue(dir, TiffTable.TAG_COMPRESSION, 1);
		image.planarConfig = intValue(dir, TiffTable.TAG_PLANAR_CONFIG, 1);
		image.predictor = intValue(dir, TiffTable.TAG_PREDICTOR, 1);
		image.subfileType = intValue(dir, 254, 0);
		image.hasAlpha = dir.getEntry(TiffTable.TAG_EXTRA_SAMPLES) != null;
		image.tiled = dir.hasTiles = dir.getEntry(TiffTable.TAG_TILE_WIDTH) != null;
		image.lineBytes = (image.width * image.depth + 7) / 8;

		int rowsPerStrip = intValue(dir, TiffTable.TAG_ROWS_PER_STRIP, image.height);

		if (rowsPerStrip <= 0 || rowsPerStrip > image.height) rowsPerStrip = image.height;

		image.rowCount = rowsPerStrip;

		int[] offsets = intValues(dir.getEntry(TiffTable.TAG_STRIP_OFFSETS));
		int[] counts = intValues(dir.getEntry(TiffTable.TAG_STRIP_BYTE_COUNTS));

		dir.hasStrips = offsets.length > 0;
		image.stripOffsets = offsets;
		image.stripCount = offsets.length;
		image.strips = new TiffRange[offsets.length];

		for (int i = 0; i < offsets.length; i++) {
			TiffRange strip = new TiffRange();

			strip.offset = offsets[i];
			strip.length = (i < counts.length) ? counts[i] : (int) (in.getLength() - offsets[i]);
			strip.rows = Math.max(0, Math.min(rowsPerStrip, image.height - i * rowsPerStrip));
			image.strips[i] = strip;
		}

		double unit = (intValue(dir, TiffTable.TAG_RESOLUTION_UNIT, 2) == 3) ? 2.54 : 1.0;

		image.xResolution = (int) Math.round(doubleValue(dir, TiffTable.TAG_X_RESOLUTION) * unit);
		image.yResolution = (int) Math.round(doubleValue(dir, TiffTable.TAG_Y_RESOLUTION) * unit);

		int[] map = intValues(dir.getEntry(TiffTable.TAG_COLOR_MAP));

		if (map.length >= 3) {
			int n = map.length / 3;

			image.colorMapRed = new byte[1][n];
			image.colorMapGreen = new byte[1][n];
			image.colorMapBlue = new byte[1][n];

			// The map holds 16-bit levels, all reds, then all greens, then all blues.
			for (int i = 0; i < n; i++) {
				image.colorMapRed[0][i] = (byte) (map[i] >> 8);
				image.colorMapGreen[0][i] = (byte) (map[n + i] >> 8);
				image.colorMapBlue[0][i] = (byte) (map[2 * n + i] >> 8);
			}
		}
	}

	/**
	 * @param index the page, from 0.
	 * @return a new page record for the page.
	 */
	public PageImage getPage(int index) {
		TiffImage image = getImage(index);
		TiffDirectory dir = image.directories[0];
		PageImage page = new PageImage();

		page.width = image.width;
		page.height = image.height;
		page.bitsPerPixel = image.depth;
		page.bitsPerSample = intValue(dir, TiffTable.TAG_BITS_PER_SAMPLE, 1);
		page.samplesPerPixel = image.samplesPerPixel;
		page.rowBytes = image.lineBytes;
		page.blockHeight = image.rowCount;
		page.pageNumber = index + 1;
		page.setPageCount(images.size());
		page.photometric = intValue(dir, TiffTable.TAG_PHOTOMETRIC, 0);
		// WhiteIsZero gray samples are inverted to be read as levels.
		page.colorMode = (page.photometric == 0 && image.depth > 1) ? 1 : 0;
		page.formatName = "TIFF";
		page.mimeType = "image/tiff";
		page.extension = "tif";

		if (image.xResolution > 0) page.setXResolution(image.xResolution);
		if (image.yResolution > 0) page.setYResolution(image.yResolution);

		switch (image.compression) {
		case 3:
			page.faxOptions = intValue(dir, TiffTable.TAG_T4_OPTIONS, 0);
			page.compression = ((page.faxOptions & 1) != 0) ? 2 : 0;
			break;
		case 4:
			page.faxOptions = intValue(dir, TiffTable.TAG_T6_OPTIONS, 0);
			page.compression = 3;
			break;
		}

		return page;
	}

	// --- field values

	static int intValue(TiffDirectory dir, int tag, int fallback) {
		int[] v = intValues(dir.getEntry(tag));

		return (v.length > 0) ? v[0] : fallback;
	}

	/**
	 * @return the entry's values as ints; none for a missing entry.
	 */
	private static int[] intValues(TiffEntry entry) {
		if (entry == null) return new int[0];

		if (entry.values instanceof Integer[]) {
			Integer[] values = (Integer[]) entry.values;
			int[] result = new int[values.length];

			for (int i = 0; i < values.length; i++) result[i] = values[i].intValue();

			return result;
		}

		if (entry.values instanceof Double) return new int[] { ((Double) entry.values).intValue() };

		return new int[] { entry.valueOffset };
	}

	private static double doubleValue(TiffDirectory dir, int tag) {
		TiffEntry entry = dir.getEntry(tag);

		if (entry == null) return 0;
		if (entry.values instanceof Double) return ((Double) entry.values).doubleValue();

		return intValue(dir, tag, 0);
	}
}
