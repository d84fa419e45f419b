package app.image;

import java.lang.reflect.Array;

import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;

/**
 * The rows of a raster, held in memory or, when file backed, in a temporary file of the viewer's
 * cache, row after row: what IntImage (an int a pixel, A is int[]) and TileSet (a byte a pixel, A
 * is byte[]) share. Besides the pixels it carries the format, the palette, the resolution and the
 * scale.
 */
public abstract class PixelRows<A>
{
    protected final int rows;
    protected final int columns;
    private final int format;
    protected final String key;
    private final boolean fileBacked;
    private final int[] palette;
    /**
     * Set when the palette is not to be written with the raster.
     */
    protected final boolean dontSavePalette;
    /** The bytes a pixel takes in the file: 4 for int pixels, 1 for byte pixels. */
    private final int pixelBytes;

    protected Object pixels = null;
    protected String path = null;
    protected FileHandle file = null;

    protected double dpiX = 0;
    protected double dpiY = 0;
    protected double scale = 1.0;

    /**
     * @param rows the number of rows, the height.
     * @param columns the pixels in a row, the width.
     * @param key the log name of the viewer, whose cache holds the file of a file-backed raster.
     * @param fileBacked keep the rows in a temporary file rather than in memory.
     * @param palette the colours of the pixel values, ARGB; null for levels.
     * @param dontSavePalette the palette is not to be written when the raster is saved.
     * @param blank the pixels, all 0: an int[] or a byte[] of rows times columns.
     */
    protected PixelRows(int rows, int columns, int format, String key, boolean fileBacked, int[] palette,
        boolean dontSavePalette, A blank) throws Exception
    {
        this.rows = rows;
        this.columns = columns;
        this.format = format;
        this.key = key;
        this.fileBacked = fileBacked;
        this.palette = palette;
        this.dontSavePalette = dontSavePalette;
        this.pixelBytes = (blank instanceof int[]) ? 4 : 1;

        if (fileBacked)
        {
            path = CacheDirectory.getInstance(key).createTempPath();
            file = new FileHandle(path, true, false, 0, key);
            write(blank, 0, rows * columns);
        }
        else
            pixels = blank;
    }

    public int getWidth()
    {
        return columns;
    }

    public int getHeight()
    {
        return rows;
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

    // --- pixels

    public A getRow(int row) throws Exception
    {
        return getColumn(row, 0, columns - 1);
    }

    /**
     * @return the pixels of row from column first to column last, both included.
     */
    @SuppressWarnings("unchecked")
    public A getColumn(int row, int first, int last) throws Exception
    {
        first = Math.max(0, first);
        last = Math.min(columns - 1, last);

        Object part = Array.newInstance(pixelBytes == 4 ? int.class : byte.class, Math.max(0, last - first + 1));

        if (fileBacked)
        {
            file.seek(((long) row * columns + first) * pixelBytes);
            if (part instanceof int[]) file.read((int[]) part);
            else file.read((byte[]) part);
        }
        else
            System.arraycopy(pixels, row * columns + first, part, 0, Array.getLength(part));

        return (A) part;
    }

    public void setRow(int row, A data) throws Exception
    {
        int n = Math.min(columns, Array.getLength(data));

        if (fileBacked)
        {
            file.seek((long) row * columns * pixelBytes);
            write(data, 0, n);
        }
        else
            System.arraycopy(data, 0, pixels, row * columns, n);
    }

    /**
     * Stores the rows of block, width pixels a row, from row firstRow on.
     */
    @SuppressWarnings("unchecked")
    public void setBlock(int firstRow, A block, int width, int height) throws Exception
    {
        for (int y = 0; y < height && firstRow + y < rows; y++)
        {
            A row = (A) Array.newInstance(block.getClass().getComponentType(), width);
            System.arraycopy(block, y * width, row, 0, width);
            setRow(firstRow + y, row);
        }
    }

    private void write(Object data, int off, int n) throws Exception
    {
        if (data instanceof int[]) file.write((int[]) data, off, n);
        else file.write((byte[]) data, off, n);
    }

}
