/*
 * Supplies fixed print settings that ignore the request: one enabled page, the full file, no
 * splitting, a page of 842 by 595 (wider than tall, so PdfBookPrinter turns it landscape) and 30
 * on every margin.
 */
package app.printer;

import javax.servlet.http.HttpServletRequest;

public class PrintSettings {

  public PrintSettings(HttpServletRequest req) {

  }

  public boolean[] getEnabledPages() { return new boolean[]{ true }; }
  public boolean isPrintFullFile() { return true; }
  public boolean isSplitAtPageBreak() { return false; }
  public float getPageWidth() { return 842.0f; }
  public float getPageHeight() { return 595.0f; }
  public float getTopMargin() { return 30; }
  public float getBottomMargin() { return 30; }
  public float getRightMargin() { return 30; }
  public float getLeftMargin() { return 30; }

}
