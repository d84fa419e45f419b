package app.image;

import ji.fileio.FileHandle;

/**
 * A raster of one byte a pixel (palette indexes or levels), held in memory or, when file backed,
 * in a temporary file of the viewer's cache, row after row. Besides the pixels it carries what
 * the rotation helpers copy from one raster to the next: the format, the palette, the
 * resolution and scale, the orientation, the compression, the tile size and the limit.
 */
public class TileSet extends PixelRows<byte[]>
{
    /** What the rotation helpers copy from one raster to the next besides the pixels. */
    private int orientation, compression, tileSize, limit;

    /**
     * @param rows the number of rows, the height.
     * @param columns the pixels in a row, the width.
     * @param key the log name of the viewer, whose cache holds the file of a file-backed raster.
     * @param fileBacked keep the rows in a temporary file rather than in memory.
     * @param palette the colours of the pixel values, ARGB; null for levels.
     * @param dontSavePalette the palette is not to be written when the raster is saved.
     */
    public TileSet(int rows, int columns, int format, String key, boolean fileBacked, int[] palette, boolean dontSavePalette)
        throws Exception
    {
        super(rows, columns, format, key, fileBacked, palette, dontSavePalette, new byte[rows * columns]);
    }

    /**
     * @return the height of the whole raster; a TileSet holds all its rows, so the height.
     */
    public int getFullHeight()
    {
        return rows;
    }

    /**
     * Writes the rows of a file-backed raster out to its file.
     */
    public void normalize() throws Exception
    {
        if (file != null)
            file.flush();
    }

    /**
     * Drops the pixels and deletes the file of a file-backed raster.
     *
     * @param reason the caller's code for the release; not read.
     */
    public void release(int reason)
    {
        pixels = null;

        try
        {
            if (file != null)
                file.close();
            if (path != null)
                FileHandle.delete(path, key);
        }
        catch (Exception e)
        {
            // The file stays for the cache's own flush.
        }

        file = null;
        path = null;
    }

    // --- properties

    public void setMetrics(double dpiX, double dpiY, double scale)
    {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.scale = scale;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setCompression(int compression)
    {
        this.compression = compression;
    }

    public int getCompression()
    {
        return compression;
    }

    public void setTileSize(int tileSize)
    {
        this.tileSize = tileSize;
    }

    public int getTileSize()
    {
        return tileSize;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getLimit()
    {
        return limit;
    }
}
