/*
 * A filter for images that javax.imageio can read from a file, or for an AWT Image handed to load.
 * decodeStream and loadImage probe the file with the first ImageIO reader that recognises it, and
 * loadImage builds a one-page 24-bit record from the header's size without decoding pixels.
 * processFile then decodes the pixels and writes them all to the request's image target. The image
 * field links load to processFile: while it is set, processFile grabs its pixels instead of
 * reading the file, until release clears it.
 */
package ji.filter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.document.DocumentView;
import app.document.DocumentViewer;
import app.image.BandRenderer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * Reads the images the Java platform decodes (PNG, JPEG, GIF, BMP) from a file, or takes an AWT
 * image the view already holds, and renders it as RGB rows.
 */
public class ImageFilter extends BaseFilter
{
  /** The AWT image given to load, or null when the image is read from a file. */
  private Image image = null;

  public ImageFilter()
  {
    super();
  }

  /**
   * Make the page of an AWT image.
   */
  public PageImage load(Image source, String name, DocumentView view, DocumentViewer viewer)
  {
    int width = source.getWidth(null);
    int height = source.getHeight(null);
    // An AWT Image reports -1 while its size is still unknown, so such an image yields no page
    // rather than an empty one.
    if (width <= 0 || height <= 0) return null;
    this.image = source;
    PageImage page = newPage(name, width, height);
    page.filter = this;
    return page;
  }

  @Override
  public String getFilterId()
  {
    return "jiFilterImage";
  }

  /** 1 when a platform image reader recognises the file, else 0. */
  @Override
  public int decodeStream(FileHandle file, String name, String type, DocumentViewer document, boolean printing, String label, String logSource, CompletionListener listener, boolean lenient)
  {
    // A stream that cannot be opened or read counts as unrecognised, since findReader returns null
    // on any exception.
    return findReader(file.getPath()) != null ? 1 : 0;
  }

  @Override
  public boolean acceptsMimeType(String mimeType, DocumentViewer document)
  {
    return mimeType != null && ImageIO.getImageReadersByMIMEType(mimeType).hasNext();
  }

  @Override
  public boolean isSupportedExtension(String extension)
  {
    return extension != null && ImageIO.getImageReadersBySuffix(extension.toLowerCase()).hasNext();
  }

  /** The page's size and format, read from the file's header. */
  @Override
  protected PageImage loadImage(FilterRequest request) throws Exception
  {
    ImageInputStream in = ImageIO.createImageInputStream(new File(request.input.getPath()));
    if (in == null) return null;
    try
    {
      Iterator readers = ImageIO.getImageReaders(in);
      // With no reader for the data, no page record is made and the caller gets null.
      if (!readers.hasNext()) return null;
      ImageReader reader = (ImageReader) readers.next();
      try
      {
        reader.setInput(in);
        // Only image 0 is measured, so a file holding several images, such as an animated GIF, is
        // shown as one page.
        PageImage page = newPage(request.name, reader.getWidth(0), reader.getHeight(0));
        page.formatName = reader.getFormatName().toUpperCase();
        String[] mimeTypes = reader.getOriginatingProvider().getMIMETypes();
        if (mimeTypes != null && mimeTypes.length > 0) page.mimeType = mimeTypes[0];
        page.fileSize = request.input.length();
        page.pageNumber = 1;
        return page;
      }
      finally
      {
        // The nested finally blocks dispose of the reader before the stream it reads is closed, on
        // success and on failure alike.
        reader.dispose();
      }
    }
    finally
    {
      in.close();
    }
  }

  /** Decode the image and write it to the request's target as RGB rows. */
  @Override
  public void processFile(FilterRequest request) throws Exception
  {
    PageImage page = request.result;
    prepareOutput(page, lock);
    try
    {
      int[] rgb;
      int width;
      int height;
      if (this.image != null)
      {
        width = this.image.getWidth(null);
        height = this.image.getHeight(null);
        // One int per pixel, with a scan length equal to the width; a 100 by 50 image takes 5000
        // ints.
        rgb = new int[width * height];
        BandRenderer.grabPixels(getFilterId(), this.image, null, 0, 0, width, height, width, rgb);
      }
      else
      {
        BufferedImage decoded = ImageIO.read(new File(request.input.getPath()));
        // ImageIO.read returns null when no reader takes the file; throwing here lets the catch
        // below mark the page failed.
        if (decoded == null) throw new Exception("No reader for " + request.input.getPath());
        width = decoded.getWidth();
        height = decoded.getHeight();
        // getRGB converts any source format to packed ARGB ints, so every image reaches the target
        // in the same layout.
        rgb = decoded.getRGB(0, 0, width, height, null, 0, width);
      }
      ImageSource target = request.imageTarget;
      target.setSize(width, height);
      // This is the same option TiffPageDecoder sets for its 24- and 32-bit pages before writing
      // RGB rows.
      target.setOption(4, false);
      // All rows go in one call, covering rows 1 through height, as TiffFilter numbers its rows
      // from 1.
      target.writeRows(rgb, rgb.length, 1, height, true);
    }
    catch (Exception e)
    {
      // The page is marked failed and the error rethrown; the finally block still finishes the
      // target.
      markFailed(page);
      throw e;
    }
    finally
    {
      request.imageTarget.finish();
    }
  }

  @Override
  public void release(PageImage pageImage, DocumentViewer document)
  {
    // With the AWT image dropped, the next processFile reads the request's file.
    this.image = null;
  }

  @Override
  public boolean isPrintable()
  {
    return true;
  }

  /**
   * The record describes 8 bits for each of 3 samples, 24 bits a pixel, and a single page, the
   * layout processFile writes.
   */
  private static PageImage newPage(String name, int width, int height)
  {
    PageImage page = new PageImage();
    page.name = name;
    page.fileName = name;
    page.width = width;
    page.height = height;
    page.originalWidth = width;
    page.originalHeight = height;
    page.bitsPerPixel = 24;
    page.bitsPerSample = 8;
    page.samplesPerPixel = 3;
    page.setPageCount(1);
    return page;
  }

  private static ImageReader findReader(String path)
  {
    try
    {
      ImageInputStream in = ImageIO.createImageInputStream(new File(path));
      if (in == null) return null;
      try
      {
        Iterator readers = ImageIO.getImageReaders(in);
        // Only the first matching reader is taken, as in loadImage, so both steps agree on the
        // format.
        return readers.hasNext() ? (ImageReader) readers.next() : null;
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
