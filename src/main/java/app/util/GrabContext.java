/*
 * Holds the size, name, color model and pixel source of one image grab until release frees them.
 */
package app.util;

import app.image.BandRenderer;
import java.awt.image.ColorModel;

public class GrabContext {

    public String name = null;
    public int width = 0;
    public int height = 0;
    public ColorModel colorModel = null;
    public BandRenderer imageSource = null;

    public GrabContext(int width, int height, String name, BandRenderer pixels) {
        this.width = width;
        this.height = height;
        this.name = name;
        imageSource = pixels;
    }

    public String toString() {
        return "jiGrabContext - " + width + " * " + height;
    }

    /**
     * An exception thrown by dispose is swallowed, so the fields are still cleared, and a second
     * call finds imageSource null and only clears again.
     */
    public final void release() {
        try {
            if(imageSource != null)
                imageSource.dispose();
        } catch(Exception e) {}
        imageSource = null;
        colorModel = null;
        name = null;
    }

}
