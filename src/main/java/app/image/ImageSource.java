package app.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import ji.v1event.CompletionListener;

/**
 * The raster of a decoded page, kept row by row in one of four forms, its render type:
 * <ul>
 * <li>1: bilevel, each row a short[] of run lengths that alternate between the two colours of
 * the palette, starting with the first (white unless the palette says otherwise);</li>
 * <li>2: 4-bit indexed, two pixels per byte with the left one in the high nibble, each row
 * (width + 1) / 2 bytes;</li>
 * <li>3: 8-bit indexed or gray, one byte per pixel;</li>
 * <li>4: RGB, one int (0xAARRGGBB) per pixel.</li>
 * </ul>
 * 0 is no data yet. Indexed rows are looked up in the palette, or read as gray levels without
 * one. Rows are numbered from 0 when read; the row writers writeRows and setRowBytes take the
 * first row counted from 1.
 */
public class ImageSource
{
    private int width = 0;
    private int height = 0;
    private int renderType = 0;

    private Vector shortRows = null;
    private byte[] pixels = null;
    private byte[] pendingPixels = null;
    private int[] rgb = null;

    private int[] palette = null;
    private boolean progressive = false;
    private int currentRow = 0;
    private int linesDecoded = 0;

    private ImageSource source = null;
    private ImageSource imageLayer = null;
    private ImageSource illustrationLayer = null;

    public ImageSource()
    {
    }

    // --- size and form

    /**
     * Sets the size; data held in another size is dropped.
     */
    public void setSize(int width, int height)
    {
        if (width != this.width || height != this.height)
        {
            shortRows = null;
            pixels = null;
            rgb = null;
        }

        this.width = width;
        this.height = height;
    }

    /**
     * Sets the render type (1 to 4) the rows are kept in; data held in another form is dropped.
     *
     * @param keep when set, the data already held is kept even in another form.
     */
    public void setOption(int renderType, boolean keep)
    {
        if (renderType != this.renderType && !keep)
        {
            shortRows = null;
            pixels = null;
            rgb = null;
        }

        this.renderType = renderType;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * @return the number of rows of the page, the height.
     */
    public int getTotalRows()
    {
        return height;
    }

    public int getRenderType()
    {
        return renderType;
    }

    public int getBitDepth()
    {
        switch (renderType)
        {
        case 1:
            return 1;
        case 2:
            return 4;
        case 3:
            return 8;
        default:
            return 24;
        }
    }

    /**
     * @return the number of blank columns added to the right of the image: none is added here.
     */
    public int getGutter()
    {
        return 0;
    }

    /**
     * Sets the palette of an indexed image, or the two colours of a bilevel one.
     */
    public void setPalette(int[] palette)
    {
        this.palette = palette;
    }

    /**
     * @return the palette as held, so changes to the array change the image; null for none.
     */
    public int[] getColorMap()
    {
        return palette;
    }

    /**
     * @return the colours of a stencil mask, a bilevel image drawn only where its pixels are
     * set; null, as the images here are drawn whole.
     */
    public int[] getMask()
    {
        return null;
    }

    /**
     * @return the colour the set pixels of a bilevel image are drawn in: the second colour of its
     * palette, or null for the default when it has none.
     */
    public Color getBackground()
    {
        return (renderType == 1 && palette != null && palette.length > 1) ? new Color(palette[1]) : null;
    }

    /**
     * Sets whether decoders hand over each row as it is decoded (int runs through the row
     * filter) rather than as short runs.
     */
    public void setProgressive(boolean progressive)
    {
        this.progressive = progressive;
    }

    public boolean isProgressive()
    {
        return progressive;
    }

    // --- related sources

    /**
     * Sets the source this one was made from; null while its data is rebuilt.
     */
    public void setSource(ImageSource source)
    {
        this.source = source;
    }

    public void setImageSource(ImageSource image)
    {
        imageLayer = image;
    }

    public void setIllustrationSource(ImageSource illustration)
    {
        illustrationLayer = illustration;
    }

    // --- bilevel rows

    /**
     * Replaces the rows with run rows.
     *
     * @param rows one short[] of runs per row.
     * @param size the number of shorts in all rows.
     */
    public void setShortRows(Vector rows, long size, int width, int height)
    {
        shortRows = rows;
        pixels = null;
        rgb = null;
        renderType = 1;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the run rows of a bilevel image, one short[] per row; null for other images.
     */
    public Vector getShortRows()
    {
        return shortRows;
    }

    /**
     * @return false: bilevel rows are held as short runs, not as byte runs.
     */
    public boolean hasByteRows()
    {
        return false;
    }

    /**
     * @return the number of bytes readBankRow gives for the longest row: a run becomes one byte,
     * or several joined by empty runs when it is longer than 255.
     */
    public int getRowLength()
    {
        int longest = 0;

        for (int row = 0; shortRows != null && row < shortRows.size(); row++)
            longest = Math.max(longest, byteRuns((short[]) shortRows.elementAt(row), null));

        return longest;
    }

    /**
     * Writes row y of a bilevel image as byte runs; the bytes after them stay 0 (empty runs).
     */
    public void readBankRow(int y, byte[] row)
    {
        if (shortRows != null && y >= 0 && y < shortRows.size())
            byteRuns((short[]) shortRows.elementAt(y), row);
    }

    private static int byteRuns(short[] runs, byte[] out)
    {
        int n = 0;

        for (int i = 0; runs != null && i < runs.length; i++)
        {
            int run = runs[i] & 0xFFFF;

            while (run > 255)
            {
                put(out, n++, 255);
                put(out, n++, 0);
                run -= 255;
            }
            put(out, n++, run);
        }

        return n;
    }

    private static void put(byte[] out, int index, int value)
    {
        if (out != null && index < out.length)
            out[index] = (byte) value;
    }

    /**
     * @return no filter is set on the rows, so false.
     */
    public boolean hasRunFilter()
    {
        return false;
    }

    /**
     * @return the first count runs; no filter changes them.
     */
    public short[] filterRuns(short[] runs, int count, int row)
    {
        short[] copy = new short[count];

        System.arraycopy(runs, 0, copy, 0, count);

        return copy;
    }

    /**
     * Records how many rows the last decode pass added.
     */
    public void setLinesDecoded(int lines)
    {
        linesDecoded = lines;
    }

    // --- indexed rows

    /**
     * @return the bytes of one row of a 4-bit or 8-bit image.
     */
    private int bytesPerRow()
    {
        return (renderType == 2) ? (width + 1) / 2 : width;
    }

    /**
     * @return true when the pixel bytes are held in memory, so a decoder may write into
     * getPixelData directly.
     */
    public boolean isBuffered()
    {
        return pixels != null;
    }

    /**
     * @return the pixel bytes of a 4-bit or 8-bit image, rows one after another, made when the
     * image has none yet; null for other images.
     */
    public byte[] getPixelData()
    {
        if (pixels == null && (renderType == 2 || renderType == 3) && width > 0 && height > 0)
            pixels = new byte[bytesPerRow() * height];

        return pixels;
    }

    /**
     * Holds pixel bytes for commitPixelData.
     */
    public void setPixelData(byte[] data)
    {
        pendingPixels = data;
    }

    /**
     * Makes the bytes given to setPixelData the pixels: packed 4-bit when they are exactly
     * (width + 1) / 2 bytes a row, else 8-bit.
     */
    public void commitPixelData()
    {
        if (pendingPixels == null)
            return;

        boolean packed = width > 1 && pendingPixels.length == ((width + 1) / 2) * height;

        renderType = packed ? 2 : 3;
        pixels = pendingPixels;
        pendingPixels = null;
        shortRows = null;
        rgb = null;
    }

    /**
     * Copies row y as it is held: packed nibbles for a 4-bit image, bytes for an 8-bit one.
     */
    public void readRow(int y, byte[] row)
    {
        byte[] data = getPixelData();

        if (data == null || y < 0 || y >= height)
            return;

        int length = bytesPerRow();

        System.arraycopy(data, y * length, row, 0, Math.min(length, row.length));
    }

    /**
     * Stores rows of bytes in the form of the image (packed nibbles for 4-bit).
     *
     * @param count the number of bytes given, whole rows.
     * @param firstRow the first row, counted from 1.
     * @param lastRow not read: the count gives the rows.
     * @param notify not read.
     */
    public void setRowBytes(byte[] data, int count, int firstRow, int lastRow, boolean notify)
    {
        if (renderType != 2 && renderType != 3)
            renderType = 3;

        byte[] target = getPixelData();

        if (target == null)
            return;

        int offset = (firstRow - 1) * bytesPerRow();

        if (offset < 0 || offset >= target.length)
            return;

        System.arraycopy(data, 0, target, offset, Math.min(count, target.length - offset));
    }

    // --- RGB rows

    /**
     * Stores rows of RGB pixels.
     *
     * @param count the number of pixels given, whole rows.
     * @param firstRow the first row, counted from 1.
     * @param lastRow not read: the count gives the rows.
     * @param notify not read.
     */
    public void writeRows(int[] data, int count, int firstRow, int lastRow, boolean notify)
    {
        if (renderType != 4 || rgb == null)
        {
            renderType = 4;
            shortRows = null;
            pixels = null;

            if (rgb == null)
                rgb = new int[width * height];
        }

        int offset = (firstRow - 1) * width;

        if (offset < 0 || offset >= rgb.length)
            return;

        System.arraycopy(data, 0, rgb, offset, Math.min(count, rgb.length - offset));
    }

    /**
     * Sets the row readRgbRow reads next.
     */
    public void seekRow(int y)
    {
        currentRow = y;
    }

    /**
     * Reads the current row as RGB pixels and moves to the next row.
     *
     * @param count the number of pixels to read.
     */
    public void readRgbRow(int[] row, int count)
    {
        int y = currentRow++;
        int n = Math.min(count, Math.min(width, row.length));

        if (y < 0 || y >= height)
            return;

        switch (renderType)
        {
        case 1:
            readRunRow(y, row, n);
            break;
        case 2:
        case 3:
        {
            byte[] data = getPixelData();
            int base = y * bytesPerRow();

            for (int x = 0; x < n; x++)
            {
                int index = (renderType == 2) ? ((data[base + x / 2] & 0xFF) >> ((x % 2 == 0) ? 4 : 0)) & 0xF : data[base + x] & 0xFF;

                row[x] = indexColor(index);
            }
            break;
        }
        case 4:
            if (rgb != null)
                System.arraycopy(rgb, y * width, row, 0, n);
            break;
        default:
            for (int x = 0; x < n; x++)
                row[x] = 0xFFFFFFFF;
        }
    }

    private void readRunRow(int y, int[] row, int n)
    {
        int first = (palette != null && palette.length > 0) ? palette[0] | 0xFF000000 : 0xFFFFFFFF;
        int second = (palette != null && palette.length > 1) ? palette[1] | 0xFF000000 : 0xFF000000;
        short[] runs = (shortRows != null && y < shortRows.size()) ? (short[]) shortRows.elementAt(y) : null;
        int x = 0;

        for (int i = 0; runs != null && i < runs.length && x < n; i++)
        {
            int color = (i % 2 == 0) ? first : second;

            for (int end = Math.min(n, x + (runs[i] & 0xFFFF)); x < end; x++)
                row[x] = color;
        }

        while (x < n)
            row[x++] = first;
    }

    private int indexColor(int index)
    {
        if (palette != null)
            return (index < palette.length) ? palette[index] | 0xFF000000 : 0xFF000000;

        int level = (renderType == 2) ? index * 17 : index;

        return 0xFF000000 | (level << 16) | (level << 8) | level;
    }

    // --- completion

    /**
     * Readies the rows for reading: a bilevel image gets a white run for every row not decoded,
     * and pixels given to setPixelData are committed.
     */
    public void prepare()
    {
        commitPixelData();

        if (renderType == 1)
        {
            if (shortRows == null)
                shortRows = new Vector();

            while (shortRows.size() < height)
                shortRows.addElement(null);

            for (int y = 0; y < shortRows.size(); y++)
                if (shortRows.elementAt(y) == null)
                    shortRows.setElementAt(new short[] { (short) width }, y);

            if (shortRows.size() > height)
                shortRows.setSize(height);
        }
    }

    /**
     * Ends the writing of the page: the same as prepare.
     */
    public void finish()
    {
        prepare();
    }

    // --- adjusting

    /**
     * Makes an adjusted copy of this image, in the same form unless asRgb is set.
     *
     * @param angle the rotation in degrees, clockwise.
     * @param c not read; the adjustment needs no component.
     * @param options bit 0 set: rotate with bilinear interpolation, else nearest neighbour.
     * @param asRgb make an RGB copy whatever the form of this image.
     * @param brightness added to each channel, -255 to 255.
     * @param contrast in percent: 0 keeps the contrast, 100 doubles it, -100 makes the image
     * flat gray.
     * @param listener not sent events; the caller reports the progress.
     * @param size when not null, the size the copy is scaled to.
     * @param clip when not null, the part of this image that is adjusted.
     * @param trim keep the size of the image after rotating, cutting the corners, rather than
     * growing to hold the whole rotated image.
     */
    public ImageSource createAdjusted(int angle, Component c, int options, boolean asRgb, int brightness, int contrast,
            CompletionListener listener, Dimension size, Rectangle clip, boolean trim)
    {
        BufferedImage image = toImage(clip);

        if (angle % 360 != 0)
            image = rotate(image, angle, (options & 1) != 0, trim);

        if (brightness != 0 || contrast != 0)
            adjustLevels(image, brightness, contrast);

        if (size != null && (size.width != image.getWidth() || size.height != image.getHeight()) && size.width > 0 && size.height > 0)
        {
            BufferedImage scaled = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();

            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, size.width, size.height, null);
            g.dispose();
            image = scaled;
        }

        ImageSource result = new ImageSource();

        result.palette = (palette == null) ? null : palette.clone();
        result.source = this;
        result.fromImage(image, asRgb ? 4 : renderType);

        return result;
    }

    private synchronized BufferedImage toImage(Rectangle clip)
    {
        Rectangle area = new Rectangle(0, 0, width, height);

        if (clip != null)
            area = area.intersection(clip);

        BufferedImage image = new BufferedImage(Math.max(1, area.width), Math.max(1, area.height), BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[width];

        for (int y = 0; y < area.height; y++)
        {
            seekRow(area.y + y);
            readRgbRow(row, width);
            image.setRGB(0, y, area.width, 1, row, area.x, width);
        }

        return image;
    }

    private static BufferedImage rotate(BufferedImage image, int angle, boolean smooth, boolean trim)
    {
        double radians = Math.toRadians(angle);
        int w = image.getWidth();
        int h = image.getHeight();
        int newW = w;
        int newH = h;

        if (!trim)
        {
            double sin = Math.abs(Math.sin(radians));
            double cos = Math.abs(Math.cos(radians));

            newW = (int) Math.round(w * cos + h * sin);
            newH = (int) Math.round(w * sin + h * cos);
        }

        BufferedImage rotated = new BufferedImage(Math.max(1, newW), Math.max(1, newH), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = rotated.createGraphics();

        g.setColor(Color.white);
        g.fillRect(0, 0, newW, newH);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                smooth ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        AffineTransform at = new AffineTransform();

        at.translate(newW / 2.0, newH / 2.0);
        at.rotate(radians);
        at.translate(-w / 2.0, -h / 2.0);
        g.drawImage(image, at, null);
        g.dispose();

        return rotated;
    }

    private static void adjustLevels(BufferedImage image, int brightness, int contrast)
    {
        double factor = (100.0 + contrast) / 100.0;
        int[] row = new int[image.getWidth()];

        for (int y = 0; y < image.getHeight(); y++)
        {
            image.getRGB(0, y, row.length, 1, row, 0, row.length);

            for (int x = 0; x < row.length; x++)
            {
                int p = row[x];
                int r = level((p >> 16) & 0xFF, brightness, factor);
                int g = level((p >> 8) & 0xFF, brightness, factor);
                int b = level(p & 0xFF, brightness, factor);

                row[x] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
            }

            image.setRGB(0, y, row.length, 1, row, 0, row.length);
        }
    }

    private static int level(int value, int brightness, double factor)
    {
        int v = (int) Math.round((value - 128) * factor + 128) + brightness;

        return Math.max(0, Math.min(255, v));
    }

    /**
     * Takes the pixels of image in the form given: dark pixels set a bilevel row, and indexed
     * pixels take the nearest palette entry (the gray level without a palette).
     */
    private void fromImage(BufferedImage image, int form)
    {
        width = image.getWidth();
        height = image.getHeight();
        renderType = (form >= 1 && form <= 4) ? form : 4;
        shortRows = null;
        pixels = null;
        rgb = null;

        int[] row = new int[width];

        if (renderType == 1)
        {
            Vector rows = new Vector(height);

            for (int y = 0; y < height; y++)
            {
                image.getRGB(0, y, width, 1, row, 0, width);
                rows.addElement(toRuns(row));
            }
            shortRows = rows;
        }
        else if (renderType == 4)
        {
            rgb = new int[width * height];
            image.getRGB(0, 0, width, height, rgb, 0, width);
        }
        else
        {
            byte[] data = getPixelData();
            int length = bytesPerRow();

            for (int y = 0; y < height; y++)
            {
                image.getRGB(0, y, width, 1, row, 0, width);

                for (int x = 0; x < width; x++)
                {
                    int index = nearestIndex(row[x]);

                    if (renderType == 2)
                        data[y * length + x / 2] |= (byte) ((x % 2 == 0) ? index << 4 : index);
                    else
                        data[y * length + x] = (byte) index;
                }
            }
        }
    }

    private short[] toRuns(int[] row)
    {
        short[] runs = new short[row.length + 1];
        int count = 0;
        boolean set = false;
        int run = 0;

        for (int x = 0; x < row.length; x++)
        {
            int p = row[x];
            boolean dark = ((p >> 24) & 0xFF) > 127 && (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3 < 128;

            if (dark != set)
            {
                runs[count++] = (short) run;
                run = 0;
                set = dark;
            }
            run++;
        }
        runs[count++] = (short) run;

        short[] result = new short[count];

        System.arraycopy(runs, 0, result, 0, count);

        return result;
    }

    private int nearestIndex(int p)
    {
        int r = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int b = p & 0xFF;

        if (palette == null)
        {
            int gray = (r + g + b) / 3;

            return (renderType == 2) ? gray / 17 : gray;
        }

        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        int entries = Math.min(palette.length, (renderType == 2) ? 16 : 256);

        for (int i = 0; i < entries; i++)
        {
            int q = palette[i];
            int dr = ((q >> 16) & 0xFF) - r;
            int dg = ((q >> 8) & 0xFF) - g;
            int db = (q & 0xFF) - b;
            int distance = dr * dr + dg * dg + db * db;

            if (distance < bestDistance)
            {
                best = i;
                bestDistance = distance;
            }
        }

        return best;
    }
}
