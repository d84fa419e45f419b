/*
 * Writes a rendered image as PNG using PngEncoder. A BufferedImage is encoded directly and the
 * stream is then flushed. Any other RenderedImage is wrapped in a minimal java.awt.Image whose
 * producer streams pixels from the original image. isMultiPage reports false, so each page is
 * written on its own.
 */
package ji.filter.output;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.awt.image.renderable.RenderableImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import com.objectplanet.image.PngEncoder;

/**
 * Output filter used to write out internal data to a PNG image file
 */

public class PngOutputFilter extends OutputFilter implements OutputWriter {

  public PngOutputFilter(String lockIn) {
    super(lockIn);
  }

  public boolean isMultiPage() {
    return false;
  }

  @Override
  protected boolean writeRendered(final RenderedImage image, OutputStream out) throws IOException{
    PngEncoder encoder = new PngEncoder();
    if (image instanceof BufferedImage){
      encoder.encode((BufferedImage)image, out);
      out.flush();
    }
    else{
      //Convert image to java.awt.Image
      java.awt.Image awtImage = new java.awt.Image() {
        public Object getProperty(String prop, ImageObserver o){return null;}
        public void flush() {}
        public int getHeight(ImageObserver i){return image.getHeight();}
        public int getWidth(ImageObserver i){return image.getWidth();}
        public ImageProducer getSource(){

            // With a null render context, RenderableImageProducer uses createDefaultRendering,
            // which hands back the original image unscaled; the other rendering methods just
            // return null.
            return new RenderableImageProducer(new RenderableImage(){
              public Vector getSources(){return null;}
              public Object getProperty(String name){return null;}
              public String[] getPropertyNames(){return new String[0];}
              public boolean isDynamic(){return false;}
              public float getWidth(){return (float) image.getWidth();}
              public float getHeight(){return (float) image.getHeight();}
              public float getMinX(){return 0f;}
              public float getMinY(){return 0f;}
              public RenderedImage createDefaultRendering() {return image;}

              public RenderedImage createRendering(RenderContext a) {return null;}
              public RenderedImage createScaledRendering(int a, int b, RenderingHints c) {return null;}
            }, null);

        }
        public java.awt.Graphics getGraphics(){return null;}

      };

      //Write image
      encoder.encode(awtImage, out);
    }
    // True is reported whenever encoding returns normally; an IOException from the encoder
    // propagates to the caller.
    return true;
  }
}
