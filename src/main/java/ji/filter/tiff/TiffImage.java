/*
 * Holds the layout and decoding parameters of one TIFF image, such as size, compression, strip or
 * tile geometry, resolution and color maps, plus its strip ranges and a data buffer. The
 * constructor sets nonzero defaults and one empty strip. copy builds a second instance that owns
 * its own arrays, except for the directories and the buffer.
 */
package ji.filter.tiff;

public class TiffImage {

	public int width, height, depth;
	public TiffDirectory[] directories;
	public int compression;
	public int flags;
	public long stripOffset;
	public short[] shortValues;
	public boolean modified;
	public int samplesPerPixel, planarConfig;
	public boolean tiled;
	public int predictor;
	public boolean hasAlpha;
	public int stripCount, tileWidth, tileLength, rowCount;
	public int xResolution, yResolution;
	public int left, top, right, bottom, scale;
	public int[] intValues;
	public int extraField2;
	public int bufferSize, pixelOffset, lineCount, lineBytes;
	public int alphaMode, masking, tagCount, subfileType;
	public byte[][] colorMapRed, colorMapGreen, colorMapBlue;
	public int minSample, maxSample;
	public byte[] buffer;
	public int dataLength;
	public TiffRange[] strips;
	public int[] stripOffsets;
	public String label;

	/**
	 * Width, height and depth keep Java's default 0; predictor starts at -1, both resolutions,
	 * scale and extraField2 at 1, and strips holds one TiffRange with zero offset, length and
	 * rows.
	 */
	public TiffImage() {
		directories = null;
		modified = false;
		samplesPerPixel = 0;
		planarConfig = 0;
		tiled = false;
		predictor = -1;
		hasAlpha = false;
		stripCount = 0;
		tileWidth = 0;
		tileLength = 0;
		rowCount = 0;
		xResolution = 1;
		yResolution = 1;
		stripOffsets = null;
		colorMapRed = colorMapGreen = colorMapBlue = null;
		buffer = null;
		label = null;
		compression = flags = 0;
		stripOffset = 0L;
		alphaMode = masking = tagCount = subfileType = minSample = maxSample = 0;
		shortValues = null;
		intValues = null;
		left = top = right = bottom = 0;
		scale = 1;
		extraField2 = 1;
		bufferSize = pixelOffset = lineCount = lineBytes = 0;
		dataLength = 0;
		strips = new TiffRange[1];
		strips[0] = new TiffRange();
	}

	/**
	 * Copies every scalar field, then duplicates the color maps, strip ranges and the short, int
	 * and offset arrays element by element, so editing them in the copy leaves this image
	 * unchanged. The directories array and buffer are shared by reference, so changes to their
	 * contents show in both images.
	 */
	public TiffImage copy() {
		TiffImage copy = new TiffImage();

		copy.width = width;
		copy.height = height;
		copy.depth = depth;
		copy.compression = compression;
		copy.flags = flags;
		copy.stripOffset = stripOffset;
		copy.samplesPerPixel = samplesPerPixel;
		copy.stripCount = stripCount;
		copy.tileWidth = tileWidth;
		copy.tileLength = tileLength;
		copy.rowCount = rowCount;
		copy.xResolution = xResolution;
		copy.yResolution = yResolution;
		copy.planarConfig = planarConfig;
		copy.tiled = tiled;
		copy.predictor = predictor;
		copy.hasAlpha = hasAlpha;
		copy.left = left;
		copy.top = top;
		copy.right = right;
		copy.bottom = bottom;
		copy.scale = scale;
		copy.extraField2 = extraField2;
		copy.bufferSize = bufferSize;
		copy.dataLength = dataLength;
		copy.pixelOffset = pixelOffset;
		copy.lineCount = lineCount;
		copy.lineBytes = lineBytes;
		copy.alphaMode = alphaMode;
		copy.masking = masking;
		copy.tagCount = tagCount;
		copy.subfileType = subfileType;
		copy.minSample = minSample;
		copy.maxSample = maxSample;
		copy.label = label;

		if (colorMapRed != null) {
			// Each row of the copy is sized from row 0, so this needs a non-empty map whose rows
			// are no longer than row 0.
			copy.colorMapRed = new byte[colorMapRed.length][colorMapRed[0].length];

			for (int level = 0; level < colorMapRed.length; level++) for (int entry = 0; entry < colorMapRed[level].length; entry++) copy.colorMapRed[level][entry] = colorMapRed[level][entry];
		}

		if (colorMapGreen != null) {
			copy.colorMapGreen = new byte[colorMapGreen.length][colorMapGreen[0].length];

			for (int level = 0; level < colorMapGreen.length; level++) for (int entry = 0; entry < colorMapGreen[level].length; entry++) copy.colorMapGreen[level][entry] = colorMapGreen[level][entry];
		}

		if (colorMapBlue != null) {
			copy.colorMapBlue = new byte[colorMapBlue.length][colorMapBlue[0].length];

			for (int level = 0; level < colorMapBlue.length; level++) for (int entry = 0; entry < colorMapBlue[level].length; entry++) copy.colorMapBlue[level][entry] = colorMapBlue[level][entry];
		}

		// Only offset, length and rows of each range are copied; the copy's label and flags stay
		// at null and 0.
		copy.strips = new TiffRange[strips.length];

		for (int strip = 0; strip < strips.length; strip++) {
			copy.strips[strip] = new TiffRange();
			copy.strips[strip].offset = strips[strip].offset;
			copy.strips[strip].length = strips[strip].length;
			copy.strips[strip].rows = strips[strip].rows;
		}

		if (directories != null) copy.directories = directories;
		if (shortValues != null) {
			copy.shortValues = new short[shortValues.length];

			for (int value = 0; value < shortValues.length; value++) copy.shortValues[value] = shortValues[value];
		}

		if (intValues != null) {
			copy.intValues = new int[intValues.length];

			for (int value = 0; value < intValues.length; value++) copy.intValues[value] = intValues[value];
		}

		if (stripOffsets != null) {
			copy.stripOffsets = new int[stripOffsets.length];

			for (int row = 0; row < stripOffsets.length; row++) copy.stripOffsets[row] = stripOffsets[row];
		}

		copy.modified = modified;
		copy.buffer = buffer;

		return copy;
	}

}
