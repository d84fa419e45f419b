package ji.filter;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * Decodes the images a document embeds, for the Office and plug-in decoders.
 */
public interface PageOptions
{
  /** Decode the image read from the stream; type is the file extension of its format. */
  public BufferedImage decode(InputStream imageStream, int imageId, String type) throws Exception;

  public void log(String message);

  public void release();
}
