package ji.filter;

import app.document.DocumentViewer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.filter.tiff.TiffPageDecoder;
import ji.filter.tiff.TiffReader;
import ji.v1event.CompletionListener;

/**
 * The filter for TIFF files: TiffReader reads the file's structure and TiffPageDecoder decodes
 * the requested page into the request's image target.
 */
public class TiffFilter extends BaseFilter
{
  private TiffReader reader = null;

  public TiffFilter()
  {
    super();
  }

  @Override
  public String getFilterId()
  {
    return "jiFilterTIFF";
  }

  /** 1 when the file starts with a TIFF header ("II*\0" or "MM\0*"), else 0. */
  @Override
  public int decodeStream(FileHandle file, String name, String type, DocumentViewer document, boolean printing, String label, String logSource, CompletionListener listener, boolean lenient)
  {
    int detected = 0;
    try
    {
      byte[] header = new byte[4];
      file.seek(0L);
      if (file.read(header, 0, 4) == 4)
      {
        if (header[0] == 'I' && header[1] == 'I' && header[2] == 42 && header[3] == 0) detected = 1;
        else if (header[0] == 'M' && header[1] == 'M' && header[2] == 0 && header[3] == 42) detected = 1;
      }
      file.seek(0L);
    }
    catch (Exception e)
    {
      detected = 0;
    }
    return detected;
  }

  @Override
  public boolean acceptsMimeType(String mimeType, DocumentViewer document)
  {
    return "image/tiff".equals(mimeType) || "image/tif".equals(mimeType);
  }

  @Override
  public boolean isSupportedExtension(String extension)
  {
    return "tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension);
  }

  /** Read the file's directories and return the record of the requested page (from 1). */
  @Override
  protected PageImage loadImage(FilterRequest request) throws Exception
  {
    if (this.reader == null)
    {
      this.reader = new TiffReader(request.logSource);
      this.reader.open(request.input.getPath());
    }
    int index = Math.max(1, Math.min(request.pageNumber, this.reader.getPageCount())) - 1;
    PageImage page = this.reader.getPage(index);
    page.name = request.name;
    page.fileName = request.name;
    page.fileSize = request.input.length();
    return page;
  }

  /** Decode the page into the request's image target. */
  @Override
  public void processFile(FilterRequest request) throws Exception
  {
    PageImage page = request.result;
    ImageSource target = request.imageTarget;
    prepareOutput(page, lock);
    try
    {
      ImageSource decoded = new TiffPageDecoder(this.reader, request.document).decode(page.pageNumber - 1, page, request.listener);
      copyRows(decoded, target);
    }
    catch (Exception e)
    {
      markFailed(page);
      throw e;
    }
    finally
    {
      target.finish();
    }
  }

  /** Close the file. */
  @Override
  public void release(PageImage pageImage, DocumentViewer document)
  {
    try
    {
      if (this.reader != null) this.reader.close();
    }
    catch (Exception e)
    {
      // the file is closed as far as it can be
    }
    this.reader = null;
  }

  @Override
  public boolean isPrintable()
  {
    return true;
  }

  /** Bilevel pages keep their run rows; others are copied as RGB rows. */
  private static void copyRows(ImageSource from, ImageSource to)
  {
    int width = from.getWidth();
    int height = from.getHeight();
    from.prepare();
    if (from.getRenderType() == 1)
    {
      java.util.Vector rows = from.getShortRows();
      long size = 0;
      for (int y = 0; y < rows.size(); y++) size += ((short[]) rows.elementAt(y)).length;
      to.setShortRows(rows, size, width, height);
      to.setPalette(from.getColorMap());
      return;
    }
    to.setSize(width, height);
    to.setOption(4, false);
    int[] row = new int[width];
    for (int y = 0; y < height; y++)
    {
      from.seekRow(y);
      from.readRgbRow(row, width);
      to.writeRows(row, width, y + 1, y + 1, false);
    }
  }
}
