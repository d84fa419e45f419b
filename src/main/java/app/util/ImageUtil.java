package app.util;

/**
 * Mask row conversions for the image converter. A mask row is held as run lengths (short[]),
 * alternating clear and set runs starting with a clear one, or as one byte per pixel where a set
 * pixel is 0xFF. The run work is GeneralUtil's.
 */
public class ImageUtil {

    /**
     * Average grey level (0-255) below which a pixel counts as dark and sets the mask.
     */
    public static int darkThreshold = 64;

    /**
     * Expands a run-length row of width pixels into one byte per pixel, scaled to length bytes; a
     * negative length keeps the width.
     */
    public static byte[] toBytes(short[] runs, int width, int length) {
        return GeneralUtil.expandRuns(runs, width, length);
    }

    /**
     * As toBytes; when the row is scaled, gutter zero bytes follow it.
     */
    public static byte[] toBytesWithGutter(short[] runs, int width, int length, int gutter) {
        return GeneralUtil.expandRunsWithPadding(runs, width, length, gutter);
    }

    /**
     * Run-length encodes a row of one byte per pixel.
     */
    public static short[] toShorts(byte[] pixels) {
        return GeneralUtil.runLengthEncode(pixels);
    }
}
