package ji.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Hashtable;

import ji.fileio.FileHandle;

/**
 * A document decoder supplied by a plug-in library and driven by ExternalFilter: it is created by
 * class name, initialized once, then opens a document and renders its pages into bands.
 */
public interface Decoder
{
  /** Called once, before any other member. */
  public void initialize(FilterContext context) throws Exception;

  /** Open the document at path, read through file; returns whether it opened. */
  public boolean open(String path, FileHandle file) throws Exception;

  /** Whether the decoder reads the file: 0 for no, 1 for yes (the codes of BaseFilter.decodeStream). */
  public int identify(FileHandle file);

  public int getPageCount();

  /** The rotation of the page in degrees (0, 90, 180 or 270). */
  public int getRotation(int page);

  /** The width of the page in points. */
  public float getPageWidth(int page);

  /** The height of the page in points. */
  public float getPageHeight(int page);

  /** The text of the page last asked about (its size or rotation), the page the filter opens; or null. */
  public String getText();

  public Hashtable getMetadata();

  public Hashtable getDocumentInfo();

  /** Prepare the page for rendering at the scale (1 = 72 dpi). */
  public void preparePage(int page, float scale) throws Exception;

  /** Paint the part of the prepared page that falls in area. */
  public void renderPage(Graphics2D g, int page, float scale, Rectangle area) throws Exception;

  /** End the rendering of the prepared page. */
  public void endPage();

  public void close();
}
