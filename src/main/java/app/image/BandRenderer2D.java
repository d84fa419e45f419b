package app.image;

import java.awt.Component;
import java.awt.image.ImageProducer;

import ji.v1event.CompletionListener;

/**
 * The band renderer for bands drawn with Graphics2D into a BufferedImage: a BandRenderer that
 * copies bands of the image's producer into the rows of an ImageSource.
 */
public class BandRenderer2D extends BandRenderer
{
    /**
     * See the BandRenderer constructor with the same arguments.
     */
    public BandRenderer2D(String name, Component owner, PageImage page, CompletionListener listener, ImageProducer producer, int x, int y,
            int w, int h, int column, ImageSource target, int firstRow)
    {
        super(name, owner, page, listener, producer, x, y, w, h, column, target, firstRow);
    }
}
