package ji.filter.output;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Output filter used to write out internal data to a TIFF image file
 */
public class TiffOutputFilter extends OutputFilter implements OutputWriter {

  public TiffOutputFilter(String lockIn) {
    super(lockIn);
  }

  /** A TIFF file can hold more than one page. */
  public boolean isMultiPage() {
    return true;
  }

  @Override
  protected boolean writeRendered(RenderedImage image, OutputStream out) throws IOException {
    // ImageIO.write returns false when no registered writer handles the image.
    return ImageIO.write(image, "tiff", out);
  }
}
