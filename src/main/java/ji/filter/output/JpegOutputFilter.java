package ji.filter.output;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Output filter used to write out internal data to a JPEG image file
 */

public class JpegOutputFilter extends OutputFilter implements OutputWriter {

  public JpegOutputFilter(String lockIn) {
    super(lockIn);
  }

  /**
   * "jpeg" is a format name that ImageIO's built-in writer accepts.
   */
  protected String getFormatName() {return "jpeg";}
  
  public boolean isMultiPage() {
    return false;
  }
  
  @Override
  protected boolean writeRendered(RenderedImage image, OutputStream out) throws IOException{
    // ImageIO.write returns false when no registered writer handles the image; nothing is written
    // then.
    return ImageIO.write(image, getFormatName(), out);
  }
}
