package ji.filter.tiff;

/**
 * The TIFF tags the reader knows and the byte size of each field type.
 */
public class TiffTable {

	/**
	 * The known tags in ascending order. The name of knownTags[i] is message 874 + i
	 * (TiffEntry.lookupTagName); the texts are not in the tree, so the order could not be checked
	 * against them.
	 */
	public static final int[] knownTags = { 254, 255, 256, 257, 258, 259, 262, 263, 264, 265, 266, 269, 270, 271, 272, 273, 274, 277, 278, 279,
			280, 281, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293, 296, 297, 301, 305, 306, 315, 316, 317, 318, 319, 320, 321, 322,
			323, 324, 325, 333, 334, 336, 337, 338, 339, 513, 514, 529, 531, 532, 32932, 33432 };

	/**
	 * Bytes per value, indexed by field type: 1 BYTE, 2 ASCII, 3 SHORT, 4 LONG, 5 RATIONAL, 6 SBYTE,
	 * 7 UNDEFINED, 8 SSHORT, 9 SLONG, 10 SRATIONAL, 11 FLOAT, 12 DOUBLE; 0 is no type.
	 */
	public static final int[] typeSizes = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

	public static final int TAG_WIDTH = 256;
	public static final int TAG_HEIGHT = 257;
	public static final int TAG_BITS_PER_SAMPLE = 258;
	public static final int TAG_COMPRESSION = 259;
	public static final int TAG_PHOTOMETRIC = 262;
	public static final int TAG_FILL_ORDER = 266;
	public static final int TAG_STRIP_OFFSETS = 273;
	public static final int TAG_SAMPLES_PER_PIXEL = 277;
	public static final int TAG_ROWS_PER_STRIP = 278;
	public static final int TAG_STRIP_BYTE_COUNTS = 279;
	public static final int TAG_X_RESOLUTION = 282;
	public static final int TAG_Y_RESOLUTION = 283;
	public static final int TAG_PLANAR_CONFIG = 284;
	public static final int TAG_T4_OPTIONS = 292;
	public static final int TAG_T6_OPTIONS = 293;
	public static final int TAG_RESOLUTION_UNIT = 296;
	public static final int TAG_PREDICTOR = 317;
	public static final int TAG_COLOR_MAP = 320;
	public static final int TAG_TILE_WIDTH = 322;
	public static final int TAG_EXTRA_SAMPLES = 338;
}
