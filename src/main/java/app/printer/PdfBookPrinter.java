/*
 * Renders each page of a java.awt.print.Book into a PDF written to the given stream. onInit shapes
 * the inherited page format from the stored sizes and margins, turning it landscape when the width
 * exceeds the height. printBook then handles every printable that is a PagePrinter: it opens a PDF
 * page, lets the printable draw into a template through BandPdfGraphics2D, and places the template
 * inside the margins.
 */
package app.printer;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.renririx.ooxml.pdf.FontMapper1;

import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.OutputStream;

import app.image.PageImage;
import app.image.PagePrinter;
import app.image.PrintTask;

public class PdfBookPrinter extends PrintTask {

  private OutputStream outputStream = null;
  private float pageWidth;
  private float pageHeight;
  private float topMargin;
  private float leftMargin;
  private float bottomMargin;
  private float rightMargin;
  /** The error that stopped printBook, or null. */
  private Exception failure = null;

  public PdfBookPrinter(OutputStream outputStream, float pageWidth, float pageHeight, float topMargin, float leftMargin, float bottomMargin, float rightMargin) {
    super();
    this.outputStream = outputStream;
    this.pageHeight = pageHeight;
    this.pageWidth = pageWidth;
    this.topMargin = topMargin;
    this.rightMargin = rightMargin;
    this.leftMargin = leftMargin;
    this.bottomMargin = bottomMargin;
  }

  public PdfBookPrinter(OutputStream outputStream, PrintSettings settings) {
    this(outputStream, settings.getPageWidth(), settings.getPageHeight(), settings.getTopMargin(), settings.getLeftMargin(), settings.getBottomMargin(), settings.getRightMargin());
  }

  /**
   * Stores the sizes as portrait, with LANDSCAPE orientation when the page is wider than tall.
   * Example with PrintSettings: 842 by 595 becomes paper 595 by 842 with an imageable area of 535
   * by 782 at origin 0, 0. In landscape the page format then reports imageable width 782 and
   * height 535.
   */
  @Override
  protected void onInit() {
    Paper paper = super.pageFormat.getPaper();
    int orientation = PageFormat.PORTRAIT;
    if (this.pageWidth > this.pageHeight) {
      float tmp = this.pageHeight;
      this.pageHeight = this.pageWidth;
      this.pageWidth = tmp;
      orientation = PageFormat.LANDSCAPE;
    }
    paper.setSize(this.pageWidth, this.pageHeight);
    paper.setImageableArea(0, 0, this.pageWidth - (this.leftMargin + this.rightMargin), this.pageHeight - (this.topMargin + this.bottomMargin));
    super.pageFormat.setPaper(paper);
    super.pageFormat.setOrientation(orientation);
  }

  /**
   * The size is set before the page starts so that it applies to that page; the first call opens
   * the document and later calls start a new page.
   */
  private void startPage(Document document) {
    document.setPageSize(new Rectangle(this.pageWidth, this.pageHeight));
    if (document.isOpen()) document.newPage();
    if (!document.isOpen()) document.open();
  }

  @Override
  protected void printBook(Book book) {
    try {
      Document document = new Document();
      PdfWriter writer = PdfWriter.getInstance(document, this.outputStream);
      int pageCount = book.getNumberOfPages();
      for (int i = 0; i < pageCount; i++) {
        Printable printer = book.getPrintable(i);
        // Printables of other types produce no PDF page.
        if (printer instanceof PagePrinter) {
          float height = (float)super.pageFormat.getImageableHeight();
          float width = (float)super.pageFormat.getImageableWidth();
          startPage(document);

          FontMapper1 mapper = new FontMapper1();

          // The PrintTask document's PDF mode is switched on only while this page prints, then
          // restored to its saved value.
          boolean savedPdfMode = super.document.isPdfMode();
          super.document.setPdfMode(true);
          super.document.pdfOptions.setPdfMode(true);

          PagePrinter pagePrinter = (PagePrinter)printer;

          PdfContentByte cb = writer.getDirectContent();
          // The template has the imageable size, so drawing is confined to it and moved onto the
          // page afterwards; onlyShapes false means text goes through the font mapper.
          PdfTemplate template = cb.createTemplate(width, height);
          Graphics2D g2 = new BandPdfGraphics2D(template, width, height, mapper, false, .85f);
          // the printable moves to the imageable origin, which the template already starts at
          g2.translate(-super.pageFormat.getImageableX(), -super.pageFormat.getImageableY());
          pagePrinter.print(g2, super.pageFormat, i);
          // A portrait template is offset by leftMargin horizontally and bottomMargin vertically from the
          // PDF page's bottom-left origin; a landscape template is turned onto the portrait page as
          // a printer turns a landscape page format (its top along the page's left edge).
          if (super.pageFormat.getOrientation() == PageFormat.LANDSCAPE) cb.addTemplate(template, 0, 1, -1, 0, this.pageWidth - this.rightMargin, this.topMargin);
          else cb.addTemplate(template, this.leftMargin, this.bottomMargin);

          super.document.setPdfMode(savedPdfMode);
          super.document.pdfOptions.setPdfMode(savedPdfMode);
        }
      }
      // Closing the document finishes writing the PDF.
      document.close();
    } catch (Exception ex) {
      // Errors are printed and kept for the caller (getFailure), not rethrown.
      ex.printStackTrace();
      failure = ex;
    }
  }

  public Exception getFailure() { return failure; }

  /**
   * Page images are prepared with 24 bits per pixel.
   */
  @Override
  protected void beforePrint(PageImage image) { image.bitsPerPixel = 24; }

  /**
   * Always confirms, so printing goes ahead without asking.
   */
  @Override
  public boolean confirmPrint() { return true; }

}
