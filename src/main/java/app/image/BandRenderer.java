package app.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

import app.util.GrabContext;
import ji.v1event.CompletionListener;

/**
 * An ImageConsumer that takes the pixels of a region (x, y, w, h) of an ImageProducer, one pass
 * at a time, and copies them to one of three targets:
 * <ul>
 * <li>an int[] of ARGB pixels (run);</li>
 * <li>a byte[] with 1 (palette index, or gray level), 3 (R, G, B) or 4 (A, R, G, B) bytes a
 * pixel (run);</li>
 * <li>the rows of an ImageSource, band by band: startBand, draw the band into the producer's
 * image, renderBand, then nextBand to move down the ImageSource by the band's height.</li>
 * </ul>
 * The static beginGrab, grabPixels and endGrab grab parts of an Image into an int[].
 * <p>
 * getStatus gives ImageObserver flags for the last pass: ALLBITS when it completed, ERROR or
 * ABORT when the producer failed.
 */
public class BandRenderer implements ImageConsumer, Runnable
{
    /**
     * The log name of the viewer the pixels are taken for.
     */
    private final String name;
    private ImageProducer producer;
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    private int[] intTarget = null;
    private int offset = 0;
    private int scan;
    private byte[] byteTarget = null;
    private int bytesPerPixel = 4;
    private ImageSource target = null;
    private PageImage page = null;
    private int targetColumn = 0;
    private int targetRow = 0;

    private int[] band;
    private byte[] indexes = null;
    private ColorModel model = null;
    private int[] palette = null;
    private boolean color = false;
    private int status = 0;
    private boolean failed = false;
    private boolean complete = false;
    private boolean progressive = false;
    private boolean highResolution = false;

    /**
     * Grabs the region into ARGB pixels.
     *
     * @param owner not used: the pixels come from the producer alone.
     * @param listener not sent events; the callers report their progress.
     * @param offset the index in pixels of the region's first pixel; rows follow w apart.
     */
    public BandRenderer(String name, Component owner, CompletionListener listener, ImageProducer producer, int x, int y, int w, int h,
            int offset, int[] pixels)
    {
        this(name, producer, x, y, w, h);
        this.intTarget = pixels;
        this.offset = offset;
    }

    /**
     * Grabs the region into bytes.
     *
     * @param listener not sent events.
     * @param offset the index in pixels of the region's first byte.
     * @param bytesPerPixel 1: the palette index when the producer has a palette (getPixels gives
     * it), else the gray level; 3: R, G, B; 4 or 0: A, R, G, B.
     */
    public BandRenderer(String name, CompletionListener listener, ImageProducer producer, int x, int y, int w, int h, int offset,
            byte[] pixels, int bytesPerPixel)
    {
        this(name, producer, x, y, w, h);
        this.byteTarget = pixels;
        this.offset = offset;
        this.bytesPerPixel = (bytesPerPixel == 1 || bytesPerPixel == 3) ? bytesPerPixel : 4;
    }

    /**
     * Copies bands of the region into the rows of target, which must hold RGB rows.
     *
     * @param owner not used: the pixels come from the producer alone.
     * @param page the record of the page the bands are rendered for.
     * @param listener not sent events.
     * @param column the column of target the bands start at.
     * @param firstRow the row of target the first band goes to, counted from 1.
     */
    public BandRenderer(String name, Component owner, PageImage page, CompletionListener listener, ImageProducer producer, int x, int y,
            int w, int h, int column, ImageSource target, int firstRow)
    {
        this(name, producer, x, y, w, h);
        this.page = page;
        this.target = target;
        this.targetColumn = column;
        this.targetRow = firstRow - 1;
    }

    private BandRenderer(String name, ImageProducer producer, int x, int y, int w, int h)
    {
        this.name = name;
        this.producer = producer;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.scan = w;
        this.band = new int[Math.max(0, w * h)];
    }

    // --- grabbing parts of an Image

    /**
     * Starts grabbing parts of image.
     */
    public static GrabContext beginGrab(Image image, String name)
    {
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        return new GrabContext(width, height, name, null);
    }

    /**
     * Grabs the region (x, y, w, h) of image into pixels as ARGB, rows scan apart from offset 0.
     *
     * @return the colour model of the pixels grabbed, the default RGB model.
     */
    public static ColorModel grabPixels(String name, Image image, GrabContext context, int x, int y, int w, int h, int scan, int[] pixels)
    {
        BandRenderer renderer = new BandRenderer(name, null, null, image.getSource(), x, y, w, h, 0, pixels);

        renderer.scan = scan;
        renderer.run();
        renderer.dispose();

        if (context != null)
            context.colorModel = ColorModel.getRGBdefault();

        return ColorModel.getRGBdefault();
    }

    public static void endGrab(Image image, GrabContext context)
    {
        if (context != null)
            context.release();
    }

    // --- passes

    /**
     * Takes the region once and copies it to the int[] or byte[] target.
     */
    public void run()
    {
        pass(0L, true);
        copyToArray();
    }

    /**
     * Readies the next band: its pixels and status start afresh.
     */
    public void startBand()
    {
        status = 0;
        complete = false;
        java.util.Arrays.fill(band, 0);
    }

    /**
     * Takes the region once and writes it to the rows of the ImageSource from the current row.
     *
     * @param timeout milliseconds to wait for the producer; 0 waits until it is done.
     * @param wait whether to wait for the producer at all.
     * @return true when the band was taken whole and written.
     */
    public boolean renderBand(long timeout, boolean wait)
    {
        pass(timeout, wait);

        if ((status & ImageObserver.ALLBITS) == 0 || (status & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
            return false;

        copyToSource();

        return true;
    }

    /**
     * Moves the place of the next band by dx columns and dy rows.
     */
    public void nextBand(int dx, int dy)
    {
        targetColumn += dx;
        targetRow += dy;
    }

    private void pass(long timeout, boolean wait)
    {
        synchronized (this)
        {
            status = 0;
            complete = false;
        }

        if (producer == null)
            return;

        producer.startProduction(this);

        if (!wait)
            return;

        long end = System.currentTimeMillis() + timeout;

        synchronized (this)
        {
            try
            {
                while (!complete)
                {
                    long left = end - System.currentTimeMillis();

                    if (timeout > 0 && left <= 0)
                        break;

                    wait((timeout > 0) ? left : 0);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void copyToArray()
    {
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                int p = band[row * w + col];
                int i = row * scan + col;

                if (intTarget != null && offset + i < intTarget.length)
                {
                    intTarget[offset + i] = p;
                }
                else if (byteTarget != null)
                {
                    int b = offset + i * bytesPerPixel;

                    if (b + bytesPerPixel > byteTarget.length)
                        continue;

                    if (bytesPerPixel == 1)
                        byteTarget[b] = (palette != null) ? indexes[row * w + col] : (byte) gray(p);
                    else
                    {
                        if (bytesPerPixel == 4)
                            byteTarget[b++] = (byte) (p >>> 24);

                        byteTarget[b++] = (byte) (p >> 16);
                        byteTarget[b++] = (byte) (p >> 8);
                        byteTarget[b] = (byte) p;
                    }
                }
            }
        }
    }

    private void copyToSource()
    {
        if (target == null)
            return;

        int width = target.getWidth();
        int rows = Math.min(h, target.getHeight() - targetRow);

        if (rows <= 0 || targetRow < 0)
            return;

        if (width == w && targetColumn == 0)
        {
            target.writeRows(band, w * rows, targetRow + 1, targetRow + rows, true);
            return;
        }

        int[] line = new int[width];

        for (int row = 0; row < rows; row++)
        {
            target.seekRow(targetRow + row);
            target.readRgbRow(line, width);

            for (int col = 0; col < w; col++)
                if (targetColumn + col >= 0 && targetColumn + col < width)
                    line[targetColumn + col] = band[row * w + col];

            target.writeRows(line, width, targetRow + row + 1, targetRow + row + 1, true);
        }
    }

    private static int gray(int p)
    {
        return (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3;
    }

    // --- results

    /**
     * Ends the rendering.
     *
     * @return true when the pixels taken hold colour, not only grays.
     */
    public boolean finish()
    {
        if (producer != null)
            producer.removeConsumer(this);

        return color;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * @return true when a pass ended with an error or was aborted.
     */
    public boolean hasFailed()
    {
        return failed;
    }

    /**
     * @return the palette of the last pass, ARGB, when the producer gave palette indexes; else
     * null.
     */
    public int[] getPixels()
    {
        return palette;
    }

    public ColorModel getColorModel()
    {
        return model;
    }

    /**
     * Bands are written to the image source as each is taken, whether or not the output is
     * progressive; the flag only records what the caller asked for.
     */
    public void setProgressive(boolean progressive)
    {
        this.progressive = progressive;
    }

    /**
     * The pixels are copied as the producer gives them at any resolution; the flag only records
     * what the caller asked for.
     */
    public void setHighResolution(boolean highResolution)
    {
        this.highResolution = highResolution;
    }

    /**
     * Stops taking pixels and drops the targets.
     */
    public void dispose()
    {
        if (producer != null)
            producer.removeConsumer(this);

        producer = null;
        intTarget = null;
        byteTarget = null;
        target = null;
        page = null;
        indexes = null;
    }

    public String toString()
    {
        return "BandRenderer " + name + " [" + x + "," + y + " " + w + "x" + h + "]";
    }

    // --- ImageConsumer

    public void setDimensions(int width, int height)
    {
    }

    public void setProperties(Hashtable props)
    {
    }

    public void setColorModel(ColorModel model)
    {
        this.model = model;
    }

    public void setHints(int hints)
    {
    }

    public void setPixels(int px, int py, int pw, int ph, ColorModel m, byte[] pixels, int off, int scansize)
    {
        model = m;

        if (m instanceof IndexColorModel)
        {
            IndexColorModel icm = (IndexColorModel) m;

            palette = new int[icm.getMapSize()];
            icm.getRGBs(palette);

            if (indexes == null)
                indexes = new byte[band.length];
        }
        else
            palette = null;

        for (int row = Math.max(py, y); row < Math.min(py + ph, y + h); row++)
        {
            for (int col = Math.max(px, x); col < Math.min(px + pw, x + w); col++)
            {
                int value = pixels[off + (row - py) * scansize + (col - px)] & 0xFF;
                int i = (row - y) * w + (col - x);

                if (indexes != null && palette != null)
                    indexes[i] = (byte) value;

                store(i, m.getRGB(value));
            }
        }
    }

    public void setPixels(int px, int py, int pw, int ph, ColorModel m, int[] pixels, int off, int scansize)
    {
        model = m;
        palette = null;

        for (int row = Math.max(py, y); row < Math.min(py + ph, y + h); row++)
            for (int col = Math.max(px, x); col < Math.min(px + pw, x + w); col++)
                store((row - y) * w + (col - x), m.getRGB(pixels[off + (row - py) * scansize + (col - px)]));
    }

    private void store(int i, int p)
    {
        band[i] = p;

        if (!color && (((p >> 16) & 0xFF) != ((p >> 8) & 0xFF) || ((p >> 8) & 0xFF) != (p & 0xFF)))
            color = true;
    }

    public synchronized void imageComplete(int imageStatus)
    {
        switch (imageStatus)
        {
        case IMAGEERROR:
            status |= ImageObserver.ERROR;
            failed = true;
            break;
        case IMAGEABORTED:
            status |= ImageObserver.ABORT;
            failed = true;
            break;
        default:
            status |= ImageObserver.ALLBITS;
        }

        complete = true;

        if (producer != null)
            producer.removeConsumer(this);

        notifyAll();
    }
}
