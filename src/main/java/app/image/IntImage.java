package app.image;

/**
 * A raster of one int a pixel (ARGB), held in memory or, when file backed, in a temporary file of
 * the viewer's cache, row after row. Besides the pixels it carries what the rotation helpers copy
 * from one raster to the next: the format, the palette, the resolution, scale and rotation, and
 * the part of it shown.
 */
public class IntImage extends PixelRows<int[]>
{
    private int rotation = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    /**
     * @param rows the number of rows, the height.
     * @param columns the pixels in a row, the width.
     * @param key the log name of the viewer, whose cache holds the file of a file-backed raster.
     * @param fileBacked keep the rows in a temporary file rather than in memory.
     * @param palette the colours of the pixel values, ARGB; null for levels.
     * @param dontSavePalette the palette is not to be written when the raster is saved.
     */
    public IntImage(int rows, int columns, int format, String key, boolean fileBacked, int[] palette, boolean dontSavePalette)
        throws Exception
    {
        super(rows, columns, format, key, fileBacked, palette, dontSavePalette, new int[rows * columns]);
    }

    /**
     * @return the width of the part shown: the one setMetrics gave, or the width.
     */
    public int getDisplayWidth()
    {
        return (displayWidth > 0) ? displayWidth : columns;
    }

    public int getDisplayHeight()
    {
        return (displayHeight > 0) ? displayHeight : rows;
    }

    // --- properties

    /**
     * @param displayWidth the width of the part shown; 0 for the whole width.
     * @param displayHeight the height of the part shown; 0 for the whole height.
     */
    public void setMetrics(double dpiX, double dpiY, double scale, int rotation, int displayWidth, int displayHeight)
    {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.scale = scale;
        this.rotation = rotation;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public int getRotation()
    {
        return rotation;
    }
}
