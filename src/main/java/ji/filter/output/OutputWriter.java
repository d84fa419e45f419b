/*
 * Declares what a page image writer offers. It can write a page or a blank page, and both calls
 * take a writtenPgs array. It can also write a single image with sizing, annotation, color,
 * quality, caching and page-range controls. Options can be set and the writer closed. isMultiPage
 * tells callers whether one writer holds several pages, and the PNG and JPEG writers answer false.
 */
package ji.filter.output;

import java.awt.Rectangle;
import java.util.Properties;

import app.document.DocumentViewer;
import app.image.ImagePanel;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
* Output filter used to write out internal data to an image file (TIFF,JPEG,PNG)
*/

public interface OutputWriter {

  public boolean isMultiPage();
  
  public boolean writePage(FileHandle hndlInput, 
          CompletionListener l, 
          DocumentViewer viewer,
          String doc,
          boolean [] writtenPgs) throws Exception;
  
  public boolean writeBlankPage(int pageNo, boolean [] writtenPgs) throws Exception;
  
  public boolean writeImage(FileHandle src, FileHandle out, 
          String viewerDir, 
          String docName, 
          ImagePanel panel, 
          DocumentViewer viewer,
          boolean aspectSize, 
          boolean createCache, 
          int pageNo, 
          String action, 
          Rectangle initShape, 
          int pgSrcW, 
          int pgSrcH, 
          boolean updateFrame, 
          int color, 
          int quality, 
          CompletionListener l, 
          boolean ignoreAnnotations, 
          Object initRef, 
          boolean opaque, 
          boolean checkExists, 
          int lowerPage, 
          int upperPage) throws Exception;
  
  public void close();
  
  public void setOptions(Properties options);
 
}
