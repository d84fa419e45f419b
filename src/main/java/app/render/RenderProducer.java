package app.render;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

import app.image.ImageSource;

/**
 * The producer of a decoded page's pixels: an ImageProducer over the rows of an ImageSource, which
 * the writers and the printer also read directly, a part at a time, between beginRead and endRead.
 * An Image made from it is recognised by its source being a RenderProducer.
 */
public class RenderProducer implements ImageProducer
{
    private ImageSource source;
    private final Vector consumers = new Vector();

    public RenderProducer(ImageSource source)
    {
        this.source = source;
    }

    public int getWidth()
    {
        return source.getWidth();
    }

    public int getHeight()
    {
        return source.getHeight();
    }

    /**
     * @return the bits per pixel of the page: 1, 4, 8 or 24.
     */
    public int getBitDepth()
    {
        return source.getBitDepth();
    }

    /**
     * Starts reading parts of the page: the rows are readied for reading.
     */
    public void beginRead()
    {
        source.prepare();
    }

    /**
     * Ends reading parts of the page.
     */
    public void endRead()
    {
        source.seekRow(0);
    }

    /**
     * Reads the part (x, y, w, h) as four bytes a pixel: alpha, red, green, blue.
     */
    public void readPixels(int x, int y, int w, int h, byte[] pixels)
    {
        int[] row = new int[source.getWidth()];

        for (int r = 0; r < h && y + r < source.getHeight(); r++)
        {
            source.seekRow(y + r);
            source.readRgbRow(row, row.length);

            for (int c = 0; c < w && x + c < row.length; c++)
            {
                int p = row[x + c];
                int b = (r * w + c) * 4;

                if (b + 3 >= pixels.length)
                    return;

                pixels[b] = (byte) (p >>> 24);
                pixels[b + 1] = (byte) (p >> 16);
                pixels[b + 2] = (byte) (p >> 8);
                pixels[b + 3] = (byte) p;
            }
        }
    }

    /**
     * Reads the part (x, y, w, h) as ARGB pixels, w a row.
     */
    public void getPixels(int x, int y, int w, int h, int[] pixels)
    {
        int[] row = new int[source.getWidth()];

        for (int r = 0; r < h && y + r < source.getHeight(); r++)
        {
            source.seekRow(y + r);
            source.readRgbRow(row, row.length);

            int n = Math.min(w, row.length - x);

            if (n > 0 && r * w + n <= pixels.length)
                System.arraycopy(row, x, pixels, r * w, n);
        }
    }

    /**
     * Drops the consumers and the page; the producer gives nothing after this.
     */
    public void flush()
    {
        consumers.removeAllElements();
        source = new ImageSource();
    }

    // --- ImageProducer

    public synchronized void addConsumer(ImageConsumer consumer)
    {
        if (!consumers.contains(consumer))
            consumers.addElement(consumer);
    }

    public synchronized boolean isConsumer(ImageConsumer consumer)
    {
        return consumers.contains(consumer);
    }

    public synchronized void removeConsumer(ImageConsumer consumer)
    {
        consumers.removeElement(consumer);
    }

    /**
     * Sends the whole page, row by row from the top, to the consumer and the others added.
     */
    public void startProduction(ImageConsumer consumer)
    {
        addConsumer(consumer);

        ImageConsumer[] targets;

        synchronized (this)
        {
            targets = new ImageConsumer[consumers.size()];
            consumers.copyInto(targets);
        }

        int width = source.getWidth();
        int height = source.getHeight();
        ColorModel model = ColorModel.getRGBdefault();
        int[] row = new int[width];

        for (int i = 0; i < targets.length; i++)
        {
            targets[i].setDimensions(width, height);
            targets[i].setColorModel(model);
            targets[i].setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS
                    | ImageConsumer.SINGLEFRAME);
        }

        for (int y = 0; y < height; y++)
        {
            source.seekRow(y);
            source.readRgbRow(row, width);

            for (int i = 0; i < targets.length; i++)
                targets[i].setPixels(0, y, width, 1, model, row, 0, width);
        }

        for (int i = 0; i < targets.length; i++)
            targets[i].imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    public void requestTopDownLeftRightResend(ImageConsumer consumer)
    {
        startProduction(consumer);
    }
}
