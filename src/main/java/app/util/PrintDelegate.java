package app.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageProducer;

import app.document.DocumentFlags;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.ext.PrintExtension;
import app.image.BandRenderer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.render.RenderProducer;
import valritor.logging.jiLogManager;

import nativeprint.jiP86;

/**
 * The PrintDelegate class forwards print operations to the jiP86 class under the current job name.
 */
public class PrintDelegate extends PrintExtension {

   private CacheDirectory source = null;

   /* Data path resolved from the path and name passed to setDataPath. */
   private static String dataPath = null;
   /**
    * These flags are static, so setActive, setReady and the debug and message setters change them
    * for every PrintDelegate, even though they are written through this.
    */
   private static boolean active = false;
   private static boolean ready = false;
   private static boolean debugEnabled = false;
   private static boolean messagesEnabled = true;

   private jiP86 printer = new jiP86();
   /**
    * Rendered images taller than this many rows are printed in bands. drawBuffered uses the
    * computed band height instead of this threshold.
    */
   private int bandThreshold = 65;
   /**
    * Grown on demand and reused across draws. It never shrinks; only releasePrintingResources
    * clears it.
    */
   private int[] pixelBuffer = null;
   /**
    * Always the docName passed to load, even in single-instance mode. BandRenderer is given this name,
    * not jobName.
    */
   private String documentName = null;
   private boolean singleInstance = false;

   /* The jobName is the document name unless the viewer reports a single
    * instance, in which case the jobName is "SingleInstance".
    */
   private String jobName = null;

   @Override
   public void setActive(boolean active) {

      this.active = active;
   }

   @Override
   public boolean isActive() {

      return active;
   }

   @Override
   public void setReady(boolean ready) {

      this.ready = ready;
   }

   @Override
   public void setSource(CacheDirectory source) {

      this.source = source;
   }

   @Override
   public boolean hasSource() {

      return this.source != null;
   }

   @Override
   public CacheDirectory getSource() {

      return this.source;
   }


   /**
    * The result goes into a static field, so every instance sees the last path set. If resolution
    * throws, the unresolved path is kept.
    */
   @Override
   public void setDataPath(String dataPath, String docName) {

      try {
         if (dataPath != null) {
            this.dataPath = FileHandle.resolvePath(dataPath, docName);
         } else {
            this.dataPath = null;
         }
      } catch (Exception ex1) {
         this.dataPath = dataPath;
      }
   }

   /**
    * docName is ignored; the shared path is returned.
    */
   @Override
   public String getDataPath(String docName) {

      return this.dataPath;
   }


   @Override
   public boolean isReady() {

      return this.ready;
   }

   /**
    * Initializes the top window for the current job.
    */
   public final void initTopWindow() {
      this.printer.initTopWindow(this.jobName);
   }

   /**
    * Reverses the monochrome colors of the printed pages.
    */
   public final void reverseMonoColors() {
      this.printer.reverseMonoColors(this.jobName);
   }

   /**
    * Forgets the stored print settings of the current job.
    */
   public final void forgetPrintSettings() {
      this.printer.forgetPrintSettings(this.jobName);
   }

   public final void setDebug(boolean enable) {

      this.debugEnabled = enable;
      this.printer.setDebug(this.jobName, this.debugEnabled);
   }

   public final void setTrace(boolean enable) {

      this.messagesEnabled = enable;
      this.printer.setMessages(this.jobName, this.messagesEnabled);
   }

   /**
    * The jobName parameter shadows the field. The printer is always addressed by this.jobName, and
    * the parameter is passed to getPrintJob as a separate argument. A null printerName keeps the
    * printer already set.
    */
   public boolean startPrint(String docName, int from, int to, boolean collate, String printerName, boolean print,
      String jobName, boolean paper,
      int sizing, int dye, boolean controls) {

      if (printerName != null) {
         this.printer.setPrinter(this.jobName, printerName);
      }

      return this.printer.getPrintJob(this.jobName, docName, from, to, collate, print, jobName, paper, sizing, dye, controls);
   }

   public boolean isTopDown() {

      return this.printer.isTopDown(this.jobName);
   }

   public int getCopies() {

      return this.printer.getCopies(this.jobName);
   }

   public int getToPage() {

      return this.printer.getToPage(this.jobName);
   }

   public int getFromPage() {

      return this.printer.getFromPage(this.jobName);
   }

   public Dimension getPageDimension() {

      return this.printer.getPageDimension(this.jobName);
   }

   public int getResolution() {

      return this.printer.getXResolution(this.jobName);
   }

   public int getYResolution() {

      return this.printer.getYResolution(this.jobName);
   }

   public int getPageLineHeight() {

      return this.printer.getPageLineHeight(this.jobName);
   }

   public int getLineHeight(String text, Component component) {

      return this.printer.getLineHeight(this.jobName, text, component);
   }

   public void setEndOfLastImage(int y) {

      this.printer.setEndOfLastImage(this.jobName, y);
   }

   public void setImagesPerPage(int imagesPerPage) {
      this.printer.setImagesPerPage(this.jobName, imagesPerPage);
   }

   public int getEndOfLastImage() {

      return this.printer.getEndOfLastImage(this.jobName);
   }

   public boolean startDocument(String docName, boolean printAnnotations) {

      return this.printer.startDoc(this.jobName, docName, printAnnotations);
   }

   /**
    * The pixel buffer and printer resources are released before the document is ended.
    */
   public boolean endDocument() {

      releasePrintingResources();

      return this.printer.endDoc(this.jobName);
   }


   public boolean abortDocument() {

      return this.printer.abortDoc(this.jobName);
   }

   public boolean startPage(String name, String url, Component component) {
      return this.printer.startPage(this.jobName, name, url, component,
         DocumentFlags.lookup(DocumentParameters.PRINT_PAGE_SETTING, this.jobName));
   }

   public void startPageTrailer(String name, String url,
      Component component) {
      this.printer.startPageTrailer(name, url, component, this.jobName,
         DocumentFlags.lookup(DocumentParameters.PRINT_PAGE_SETTING, this.jobName));
   }

   public boolean endPage() {

      return this.printer.endPage(this.jobName);
   }

   /**
    * Images backed by a RenderProducer are rendered on demand. Any other image is grabbed
    * through BandRenderer.
    */
   public void drawImage(Object observer, Image image, int dx, int dy, int w, int h,
      int printWidth, int printHeight,
      boolean control,
      boolean color,
      int mode,
      boolean smooth,
      int oversample,
      boolean crop) {

      ImageProducer producer = image.getSource();

      if (producer instanceof RenderProducer) {
         drawRendered(observer, (RenderProducer) producer, dx, dy, w, h, printWidth, printHeight, control, color,
            mode, smooth, oversample, crop);
      } else {
         drawBuffered(observer, image, dx, dy, w, h, printWidth, printHeight, control, color, mode,
            smooth, oversample, crop);
      }
   }


   /**
    * Does nothing unless ready is set. Any failure is printed and swallowed, including division by
    * zero when printWidth is zero.
    */
   private void drawRendered(Object observer, RenderProducer producer, int dx, int dy, int w, int h,
      int printWidth, int printHeight,
      boolean control,
      boolean color,
      int mode,
      boolean smooth,
      int oversample,
      boolean crop) {

      if (ready) {
         try {
            boolean incremental = false;
            int bandHeight;

            if (crop) {
               // Band rows are chosen so that rows × printWidth stays within 2097152, or rows ×
               // printWidth × 4 when cropping. For example, printWidth 1024 gives 2048 rows, or
               // 512 rows when cropping.
               bandHeight = 2097152 / (printWidth * 4);
            } else {
               bandHeight = 2097152 / printWidth;
            }

            // This path switches to bands based only on the fixed row threshold, not on the
            // computed band height.
            if (h > bandThreshold) {
               incremental = true;
               if (bandHeight > h) {
                  bandHeight = h;
               }
            }

            // beginRead comes before every getPixels call, and endRead comes after the
            // last one.
            producer.beginRead();
            try {

            if (incremental) {

               // The buffer is sized for the first band's height.
               if (pixelBuffer == null) {
                  pixelBuffer = new int[w * bandHeight];
               } else if (pixelBuffer.length < (w * bandHeight)) {
                  pixelBuffer = new int[w * bandHeight];
               }

               /* Render the image in horizontal bands. */
               int y = 0;

               while (y + 1 < h) {

                  /* Render the current band. */
                  producer.getPixels(0, y, w, bandHeight, pixelBuffer);

                  /* Paint the band to the printer. */
                  drawPixelsInternal(pixelBuffer, bandHeight * w, dx, dy + y, w, bandHeight, printWidth, printHeight,
                     control, color, mode, smooth, oversample, crop);

                  /* Move down a band, overlapping consecutive bands by one row. */
                  y += bandHeight - 1;

                  // Once the next band would reach h, its height is cut to the rows that remain
                  // from y, including the overlapping row.
                  if ((y + bandHeight) >= h) {
                     bandHeight = h - y;
                  }
               }
            } else {

               if (pixelBuffer == null) {
                  pixelBuffer = new int[w * h];
               } else if (pixelBuffer.length < (w * h)) {
                  pixelBuffer = new int[w * h];
               }

               /* Render the whole image at once. */
               producer.getPixels(0, 0, w, h, pixelBuffer);

               /* Paint the image to the printer. */
               drawPixelsInternal(pixelBuffer, w * h, dx, dy, w, h, printWidth, printHeight, control, color, mode,
                  smooth, oversample, crop);
            }

            } finally {
               producer.endRead();
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   private void drawBuffered(Object observer, Image image, int dx, int dy, int w, int h,
      int printWidth, int printHeight,
      boolean control,
      boolean color,
      int mode,
      boolean smooth,
      int oversample,
      boolean crop) {

      if (ready) {

         try {
            boolean incremental = false;
            int maxBandHeight;

            if (crop) {
               maxBandHeight = 2097152 / (printWidth * 4);
            } else {
               maxBandHeight = 2097152 / printWidth;
            }

            // Here an image is banded only when it is taller than one band.
            if (h > maxBandHeight) {
               incremental = true;
            }

            // The context is created once, reused for every band, and released after the last
            // band.
            GrabContext context = BandRenderer.beginGrab(image, documentName);

            if (incremental) {
               int bandHeight = maxBandHeight;

               if (pixelBuffer == null) {
                  pixelBuffer = new int[w * bandHeight];
               } else if (pixelBuffer.length < (w * bandHeight)) {
                  pixelBuffer = new int[w * bandHeight];
               }

               /* Render the image in horizontal bands. */
               int y = 0;

               // The loop stops once only the overlap row is left. For h = 1000 and 512-row bands,
               // the first band covers rows 0–511. Then y = 511 and the last band is 489 rows
               // (511–999). Then y = 999 ends the loop.
               while (y + 1 < h) {

                  /* Render the current band. */
                  BandRenderer.grabPixels(documentName, image, context, 0, y, w, bandHeight, w, pixelBuffer);

                  /* Paint the band to the printer. */
                  drawPixelsInternal(pixelBuffer, bandHeight * w, dx, dy + y, w, bandHeight, printWidth, printHeight,
                     control, color, mode, smooth, oversample, crop);

                  /* Move down a band, overlapping consecutive bands by one row. */
                  y += bandHeight - 1;

                  /* If we reached the end of the image, then and only then reduce the size of the band to render. */
                  if ((y + bandHeight) >= h) {

                     bandHeight = h - y;

                     /* Ensure that the last band's height does not exceed the maximum band height. */
                     if (bandHeight > maxBandHeight) {
                        bandHeight = maxBandHeight;
                     }
                  }
               }
            } else {

               if (pixelBuffer == null) {
                  pixelBuffer = new int[w * h];
               } else if (pixelBuffer.length < (w * h)) {
                  pixelBuffer = new int[w * h];
               }

               /* Grab the whole image at once. */
               BandRenderer.grabPixels(documentName, image, context, 0, 0, w, h, w, pixelBuffer);

               /* Paint the image to the printer. */
               drawPixelsInternal(pixelBuffer, w * h, dx, dy, w, h, printWidth, printHeight, control, color, mode,
                  smooth, oversample, crop);
            }

            BandRenderer.endGrab(image, context);
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   /**
    * used is the number of valid entries in pixels. The reused buffer may be longer than that.
    */
   private void drawPixelsInternal(int[] pixels, int used, int dx, int dy, int w, int h,
      int printWidth, int printHeight,
      boolean control,
      boolean color,
      int mode,
      boolean smooth,
      int oversample,
      boolean crop) {

      this.printer.drawImage(jobName, pixels, used, dx, dy, w, h, printWidth, printHeight, control, color, mode,
         smooth, oversample, crop);
   }

   public void drawPixels(Object observer, int[] pixels, int dx,
      int dy, int w, int h,
      int printWidth, int printHeight,
      boolean control,
      boolean color,
      int mode,
      boolean smooth,
      int oversample,
      boolean crop) {

      // Unlike the internal path, the whole array length is passed as the used count.
      this.printer.drawImage(jobName, pixels, pixels.length, dx, dy, w, h, printWidth, printHeight, control, color,
         mode, smooth, oversample, crop);
   }


   /**
    * Prints a monochrome image to the current page.
    */
   public void drawMonoPixels(Object observer, byte[] pixels, int dx, int dy, int w, int h,
      int printWidth, int printHeight,
      byte foreground,
      byte background,
      byte threshold,
      byte contrast,
      boolean control,
      boolean color,
      boolean reverse,
      int mode, boolean smooth, int oversample, boolean crop) {

      this.printer.drawMonoImage(jobName, pixels, dx, dy, w, h, printWidth, printHeight, foreground, background,
         threshold, contrast, control, color, reverse, mode, smooth, oversample, crop);
   }

   /**
    * Draws a string to the printed page.
    *
    * @param text      the text to draw.
    * @param dx        the x position of the text.
    * @param c         the component passed to the printer along with the text.
    * @param smooth    passed through to the printer.
    * @param isThumbnail passed through to the printer.
    */
   public void drawString(String text, int dx, Component c, boolean smooth,
      boolean isThumbnail) {

      // Printer failures while drawing text are ignored.
      try {
         this.printer.drawString(text, dx, c, jobName, smooth, isThumbnail);
      } catch (Throwable e) {
      }
   }

   /**
    * Passes the original size to the printer.
    */
   public void setOriginalSize(boolean imageScaled, double width, double height) {
      // Printer failures are ignored.
      try {
         this.printer.setOriginalSize(jobName, imageScaled, width, height);
      } catch (Throwable e) {
      }
   }

   /**
    * Returns <CODE>true</CODE> if the image size is greater than the page size.
    *
    * @param width  the image width.
    * @param height the image height.
    * @return <CODE>true</CODE> if the size of the image is greater than the page size, <CODE>false</CODE> on error.
    */
   public boolean isImageLargerThanPage(double width, double height, int pageMarginWidth,
      int pageMarginHeight) {
      try {
         // Any failure is reported as false, so callers see the image as not larger than the page.
         return this.printer.isImageLargerThanPage(width, height, pageMarginWidth, pageMarginHeight, jobName);
      } catch (Throwable e) {
         e.printStackTrace();
         return false;
      }
   }


   /**
    * Prints the note annotation page text.
    */
   public void addNotes(Component component, int pageNumber, String[] text,
      String[] author, int lineCount) {

      try {
         this.printer.printNoteAnnotationPageText(component, pageNumber, text, author, jobName, lineCount);
      } catch (Throwable t) {
         jiLogManager.handleException(this.jobName, t);
      }
   }

   /**
    * Ends the note annotation pages.
    */
   public void endNotes() {
      try {
         this.printer.endNoteAnnotationPages(this.jobName);
      } catch (Throwable t) {
         jiLogManager.handleException(this.jobName, t);
      }
   }


   public void beginNotes(Component component) {
      try {
         this.printer.startNoteAnnotationPages(component, this.jobName);
      } catch (Throwable t) {
         jiLogManager.handleException(this.jobName, t);
      }
   }

   public void releasePrintingResources() {
      pixelBuffer = null;

      // printer is null after releaseResources; this check lets the method still be called then.
      if (printer != null) {
         this.printer.releasePrintingResources();
      }
   }


   /**
    * Release any resource from this delegate.
    */
   public void releaseResources() {

      try {
         // Printing resources are released before the job's resources.
         this.releasePrintingResources();
         boolean contextIsSingle;
         // True when the viewer did not report a single instance.
         contextIsSingle = !singleInstance;
         this.printer.releaseResources(this.jobName, contextIsSingle);
         // From here on printer is null; only releasePrintingResources checks for that.
         printer = null;
      } catch (Throwable t) {
         jiLogManager.handleException(this.jobName, t);
      }

   }


   /**
    * Sets up the job name and loads the printer for the given document.
    *
    * @param e     the DocumentViewer that wraps this print object.
    * @param docName   the document name.
    * @param state not used.
    * @throws Exception if the printer could not be loaded.
    */
   @Override
   public void load(DocumentViewer e, String docName, Object[] state) throws Exception {
      // In single-instance mode every delegate passes the same job name to the printer.
      if (e.isOptionSet(DocumentParameters.SINGLE_INSTANCE)) {
         jobName = "SingleInstance";
         singleInstance = true;
      } else {
         jobName = docName;
         singleInstance = false;
      }

      documentName = docName;
      this.printer.load(e, docName);
      // ready controls all image drawing. Because it is static, this also changes it for every
      // other delegate.
      this.ready = this.printer.isLoaded();
      PlatformInfo.setNativeLoaded(this.ready);
   }
}
