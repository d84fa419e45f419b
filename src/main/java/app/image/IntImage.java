package app.image;

import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;

/**
 * A raster of one int a pixel (ARGB), held in memory or, when file backed, in a temporary file of
 * the viewer's cache, row after row. Besides the pixels it carries what the rotation helpers copy
 * from one raster to the next: the format, the palette, the resolution, scale and rotation, and
 * the part of it shown.
 */
public class IntImage
{
    private final int rows;
    private final int columns;
    private final int format;
    private final String key;
    private final boolean fileBacked;
    private final int[] palette;
    /**
     * Set when the palette is not to be written with the raster.
     */
    private final boolean dontSavePalette;

    private int[] pixels = null;
    private String path = null;
    private FileHandle file = null;

    private double dpiX = 0;
    private double dpiY = 0;
    private double scale = 1.0;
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
        this.rows = rows;
        this.columns = columns;
        this.format = format;
        this.key = key;
        this.fileBacked = fileBacked;
        this.palette = palette;
        this.dontSavePalette = dontSavePalette;

        if (fileBacked)
        {
            path = CacheDirectory.getInstance(key).createTempPath();
            file = new FileHandle(path, true, false, 0, key);
            file.write(new int[rows * columns]);
        }
        else
            pixels = new int[rows * columns];
    }

    public int getWidth()
    {
        return columns;
    }

    public int getHeight()
    {
        return rows;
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

    public int getFormat()
    {
        return format;
    }

    public int[] getPalette()
    {
        return palette;
    }

    public boolean isFileBacked()
    {
        return fileBacked;
    }

    // --- pixels

    public int[] getRow(int row) throws Exception
    {
        return getColumn(row, 0, columns - 1);
    }

    /**
     * @return the pixels of row from column first to column last, both included.
     */
    public int[] getColumn(int row, int first, int last) throws Exception
    {
        first = Math.max(0, first);
        last = Math.min(columns - 1, last);

        int[] part = new int[Math.max(0, last - first + 1)];

        if (fileBacked)
        {
            file.seek(((long) row * columns + first) * 4);
            file.read(part);
        }
        else
            System.arraycopy(pixels, row * columns + first, part, 0, part.length);

        return part;
    }

    public void setRow(int row, int[] data) throws Exception
    {
        int n = Math.min(columns, data.length);

        if (fileBacked)
        {
            file.seek((long) row * columns * 4);
            file.write(data, 0, n);
        }
        else
            System.arraycopy(data, 0, pixels, row * columns, n);
    }

    /**
     * Stores the rows of block, width pixels a row, from row firstRow on.
     */
    public void setBlock(int firstRow, int[] block, int width, int height) throws Exception
    {
        int[] row = new int[width];

        for (int y = 0; y < height && firstRow + y < rows; y++)
        {
            System.arraycopy(block, y * width, row, 0, width);
            setRow(firstRow + y, row);
        }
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

    public double getDpiX()
    {
        return dpiX;
    }

    public double getDpiY()
    {
        return dpiY;
    }

    public double getScale()
    {
        return scale;
    }
}
