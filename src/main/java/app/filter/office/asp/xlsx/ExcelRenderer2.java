/*
 * Decodes an Excel document for display. The constructor reads the band memory limit; initRenderer
 * resolves the gridline, view mode and hidden cell options from the document settings and builds
 * the ExcelRenderer; renderBandedDib then paints a page in horizontal bands into the request's
 * image target. The filter is cast back to ExcelFilter whenever its settings or sheet view state
 * are needed, so page count and page size switch between sheets and printed pages with that state.
 * The later methods read the renderer field that initRenderer fills, and getPageCount returns 0
 * while it is null.
 */
package app.filter.office.asp.xlsx;

import com.renririx.util.api.StatusListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import app.annotate.AnnotationAware;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.FilterRequest;
import ji.filter.PageOptions;
import ji.filter.SheetViewAware;
import app.filter.office.OfficeDecoder;
import app.filter.office.OfficeMarker;
import app.image.BandRenderer2D;
import app.image.ImageSource;
import app.image.PageImage;
import ji.logging.jiLogger;
import app.render.Canvas2;
import version.res.Messages;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Decoder that renders Excel documents to in memory java images.
 */
public class ExcelRenderer2 extends OfficeDecoder implements OfficeMarker, AnnotationAware {
    /**
     * Memory limit in bytes for a render band, read from the document
     * settings in the constructor.
     */
    protected int bandMemoryLimit = -1;

    /**
     * Constructor
     */
    public ExcelRenderer2(String docPath, DocumentViewer document, ExcelFilter filter, PageOptions settings) throws Exception {
        super(docPath, document, filter, settings);
        // The setting is in megabytes and is converted to bytes, so 16 gives 16777216. A value of
        // 2048 or more is capped at Integer.MAX_VALUE; a negative value falls back to 32 MB.
        // A value of 0 stays 0.
        long limitBytes = (1024L * 1024L) * DocumentParameters.getSettingInt(docPath, DocumentParameters.BAND_MEMORY_MB);
        bandMemoryLimit = (int)Math.min(limitBytes, (long)Integer.MAX_VALUE);
        if(bandMemoryLimit < 0) {
            bandMemoryLimit = 32 * (1024 * 1024);
        }
    }


    @Override
    protected void initRenderer(jiLogger tracer, final StatusListener listener) throws Exception {
        ExcelFilter filter = (ExcelFilter)filterType;
        boolean isMulti = document.getDocument().isMultiFile();
        // Each option below follows the same pattern: a PREF setting keeps the value already in
        // the filter's settings; otherwise SHOW (or view mode 1) turns the option on and anything
        // else turns it off, and that result is written back into those settings.
        boolean shouldGridlineExcel = false;
        boolean shouldViewSheetExcel = false;
            
        // use the stored preference, or take the configured value and store it
        if(DocumentParameters.matchesSetting(docName, DocumentParameters.GRIDLINES_PREF, DocumentParameters.ShowPreferenceParameter.PREF)) {
            shouldGridlineExcel = filter.getSettings().isGridlinesOn();
        }
        else {
            if(DocumentParameters.matchesSetting(docName, DocumentParameters.GRIDLINES_PREF, DocumentParameters.ShowPreferenceParameter.SHOW)) {
                shouldGridlineExcel = true;
            }
            else {
                shouldGridlineExcel = false;
            }
            filter.getSettings().setGridlinesOn(shouldGridlineExcel);
        }
            
        // use the stored preference, or take the configured value and store it
        if(!isMulti) {
            // Reached only for single-file documents; multi-file ones keep sheet view off and
            // leave the stored view setting untouched.
            if(DocumentParameters.matchesSetting(docName, DocumentParameters.VIEW_MODE, 0)) {
                shouldViewSheetExcel = filter.getSettings().isViewSheet();
            }
            else {
                if(DocumentParameters.matchesSetting(docName, DocumentParameters.VIEW_MODE, 1)) {
                    shouldViewSheetExcel = true;
                }
                else {
                    shouldViewSheetExcel = false;
                }
                filter.getSettings().setViewSheet(shouldViewSheetExcel);
            }
        }
            
        // use the stored preference, or take the configured value and store it
        boolean shouldShowHiddenCellsExcel = false;
        // Hidden cells follow the preference only when HIDDEN_CELLS_SETTING matches; otherwise
        // they stay off and false is stored in the filter's settings.
        if(DocumentParameters.matchesSetting(docName, DocumentParameters.HIDDEN_CELLS_SETTING)) {
            if(DocumentParameters.matchesSetting(docName, DocumentParameters.HIDDEN_CELLS_PREF, DocumentParameters.ShowPreferenceParameter.PREF)) {
                shouldShowHiddenCellsExcel = filter.getSettings().isHiddenCellsShown();
            }
            else {
                if(DocumentParameters.matchesSetting(docName, DocumentParameters.HIDDEN_CELLS_PREF, DocumentParameters.ShowPreferenceParameter.SHOW)) {
                    shouldShowHiddenCellsExcel = true;
                }
                else {
                    shouldShowHiddenCellsExcel = false;
                }
                filter.getSettings().setHiddenCellsShown(shouldShowHiddenCellsExcel);
            }
        }
        else {
            filter.getSettings().setHiddenCellsShown(false);
        }

        log("Excel options at document open:");
        log("Multiple files   : " + ((isMulti) ? "yes" : "no"));
        log("Gridlines        : " + ((shouldGridlineExcel) ? "on" : "off"));
        log("View mode        : " + ((shouldViewSheetExcel) ? "sheet" : "page"));
        log("Hidden cells     : " + ((shouldShowHiddenCellsExcel) ? "on" : "off"));
        log("Band memory limit: " + bandMemoryLimit);
            
        // The resolved flags and isMulti are fixed into the renderer at creation; afterwards the
        // ExcelFilter setters change them on the renderer directly.
        renderer = new ExcelRenderer(docName, paginator, parser, this, this, fontFinder, shouldGridlineExcel,
                                     shouldViewSheetExcel, shouldShowHiddenCellsExcel, isMulti);
    }

    /**
     * Renders the requested page in horizontal bands into the image
     * target of the request, reporting progress to the request's listener.
     */
    @Override
    public void renderBandedDib(final FilterRequest request) throws Exception {
        try {
            String docPath = request.result.key;
            final ExcelRenderer renderer = (ExcelRenderer)this.renderer;

            // Send a message to the caller indicating that we have started the render cycle.
            Event2 progress = new Event2(this, 23, "0");
            final CompletionListener listener = request.listener;

            if(listener != null) {
                progress.setText("0");
                sendEvent(listener, progress, request);
            }

            try {
                if(docPath != null) {
                    // docHash is updated only when the request carries a key; otherwise the
                    // previous value stays.
                    docHash = docPath.hashCode();
                }
                PageImage entry = request.result; // holds band pageImage
                final int pixelWidth = entry.pixelWidth;

                DocumentViewer document = request.document;
                ImageSource imageSource = request.imageTarget;

                double adjustedImageHeight = 0.0;
                double currentBandHeight = 0.0;
                int adjustmentSteps = 0;
                // The scale factor is pixel width divided by logical width, e.g. 1632 pixels over
                // a width of 816 gives 2.0.
                double pixelWidthMultiplier = (double)entry.getPixelWidth() / (double)entry.width;

                log("Scale Factor = " + pixelWidthMultiplier);

                int realPageHeight = entry.getPixelHeight();

                BufferedImage bandImage = Canvas2.createBandImage(bandMemoryLimit,
                                                                  realPageHeight, 10,
                                                                  entry.getPixelWidth(),
                                                                  pixelWidthMultiplier,
                                                                  1,
                                                                  BufferedImage.TYPE_INT_ARGB);

                int bandHeight = bandImage.getHeight();
                log("Image height: " + realPageHeight + ", band height: " + bandHeight);
                // The band height comes from the image that Canvas2 returns, and the division
                // rounds down, e.g. 1000 / 300 = 3 full bands.
                int bandCount = realPageHeight / bandHeight;

                String pageNumberString = null;
                if(((SheetViewAware)filterType).isSheetViewActive()) {
                    pageNumberString = Messages.getMessage(1724, docName);
                }
                else {
                    pageNumberString = Messages.getMessage(302, docName);
                }

                sendEvent(listener,
                          new Event2(this, 9,
                                     Messages.getMessage(1727, docName, new Object[]{pageNumberString}), 0, request.fullPage),
                          request);

                // spread the remainder of the page height over the bands
                int currentY = bandCount * bandHeight;
                // A leftover height adds one more band: 1000 pixels in 300-pixel bands gives 3
                // full bands plus one for the last 100, so bandCount becomes 4 and currentY 1000.
                boolean hasBadMath = ((realPageHeight % bandHeight) != 0);
                if(hasBadMath) {
                    currentY += realPageHeight - (bandCount * bandHeight);
                    bandCount++;
                }
                if(currentY < realPageHeight) {
                    bandHeight += (realPageHeight - currentY) / bandCount + 1;
                    adjustedImageHeight = (double)(currentY + bandCount - bandHeight) / (double)bandCount;
                }

                int currentBand;
                BandRenderer2D bandRenderer = null;

                // initialize progressing
                double totalProgress = 100.00;
                // Example: with 4 bands each step is 100 / 4 / 2 = 12.5. The value sent is
                // currentBand * 12.5, so the last band reports 37.5 before the finally block sends
                // 100.
                double adjustmentAmount = (totalProgress / bandCount) / 2;

                log("Band count: " + bandCount + ", band size: " + bandHeight);
                Graphics2D screenGraphics = null;

                try {
                    // jump into making band rendering pages
                    imageSource.setSize(entry.getPixelWidth(), entry.getPixelHeight());
                    imageSource.setOption(4, false);
                    bandRenderer = new BandRenderer2D(docName, document, entry, null,
                                                      bandImage.getSource(), 0, 0,
                                                      bandImage.getWidth(),
                                                      bandImage.getHeight(),
                                                      0, imageSource,
                                                      1);

                    int paintPending = 0;

                    try {
                        boolean hasErrors = true;
                        boolean hasStopped = true;
                        // the band clip rectangle is created once and reused for every band
                        Rectangle bandRect = new Rectangle(0, 0, entry.getPixelWidth(), bandHeight);
                        // isAborted() is checked before each band, so an abort stops the loop
                        // between bands rather than in the middle of one.
                        for(currentBand = 0; (currentBand < bandCount && !isAborted()); currentBand++) {
                            // A fresh Graphics2D is made per band, cleared to white and shifted up
                            // by bandHeight * currentBand, so the sheet is drawn in page
                            // coordinates and only that slice lands in the band image; band 2 of
                            // height 300 shows page rows 600 to 899.
                            screenGraphics = bandImage.createGraphics();
                            screenGraphics.setColor(Color.white);
                            screenGraphics.fillRect(0, 0, entry.getPixelWidth(), bandHeight + 1);
                            screenGraphics.translate(0, -bandHeight * currentBand);

                            bandRenderer.startBand();

                            // forPrint holds for full-page requests whose mode is not 6; the
                            // density is the entry's horizontal dpi truncated to an int.
                            boolean forPrint = request.fullPage && (request.mode != 6);
                            int density = (int)entry.getDpiX();
                            // Painting holds the renderer's monitor, so concurrent requests
                            // through this method cannot draw with it at the same time.
                            synchronized(this.renderer) {
                                renderer.renderSheet(screenGraphics, pixelWidth, bandRect, density, forPrint);
                            }

                            // simply adding the iterator * a constant multiplier as the progression rate
                            progress.setText(String.valueOf((currentBand * adjustmentAmount)));
                            sendEvent(listener, progress, request);

                            if(bandRenderer.renderBand(0L, true)) {
                                // (status | ERROR) == ERROR holds only for a status of 0 or ERROR.
                                // Likewise (status | ABORT) == ABORT holds only for 0 or ABORT.
                                if((bandRenderer.getStatus() | ImageObserver.ERROR) == ImageObserver.ERROR) {
                                    hasErrors = false;
                                }
                                else if((bandRenderer.getStatus() | ImageObserver.ABORT) == ImageObserver.ABORT) {
                                    hasStopped = false;
                                }
                            }

                            // Moving bandRect down one band after each render means renderSheet
                            // always receives the current band's rectangle in page coordinates.
                            bandRect.translate(0, bandHeight);
                            screenGraphics.setClip(bandRect);

                            if((adjustedImageHeight > 0) && ((int)currentBandHeight) > (int)(currentBandHeight - adjustedImageHeight)) {
                                bandRenderer.nextBand(0, bandHeight - 1);
                                adjustmentSteps++;
                            }
                            else {
                                bandRenderer.nextBand(0, bandHeight);
                            }

                            currentBandHeight += adjustedImageHeight;

                            // Each band's graphics is disposed here; the outer finally covers a
                            // band that throws before reaching this line.
                            screenGraphics.dispose();

                            // simply adding the iterator * a constant multiplier as the progression rate
                            progress.setText(String.valueOf(currentBand * adjustmentAmount));
                            sendEvent(listener, progress, request);
                            log("Completed band " + currentBand);
                        }
                        // A band renderer failure, or any exception in the loop below, marks the
                        // entry with status 24.
                        if(bandRenderer.hasFailed()) {
                            entry.status = 24;
                        }
                    }
                    catch(Exception e) {
                        jiLogManager.logTraceStackTrace(docName, e);
                        entry.status = 24;
                    }
                    finally {
                        // The band image and band renderer are released whether or not the bands
                        // succeeded.
                        if(bandImage != null) {
                            bandImage.flush();
                            bandImage = null;
                        }
                        if(bandRenderer != null) {
                            bandRenderer.dispose();
                        }
                        // The image target is finished only when the entry status is above 1.
                        if(entry.status > 1) {
                            imageSource.finish();
                        }
                        if(listener != null) {
                            progress.setText("100");
                            sendEvent(listener, progress, request);
                        }
                    }
                }
                finally {
                    if(screenGraphics != null) {
                        screenGraphics.dispose();
                    }
                }
            }
            finally {
                // completed, cleanup and unharness
                log("Finished Filling Dib");
                // The event with code 10 is sent however rendering ended, after the final progress
                // of 100.
                sendEvent(listener, new Event2(this, 10), request);
            }
        }
        catch(Exception e) {
            // Anything thrown, including from the finally blocks above, is logged here and does
            // not reach the caller.
            jiLogManager.handleException(docName, e);
        }
    }

    /**
     * In sheet view the count is sheets, otherwise printed pages; it is 0 before initRenderer has
     * created the renderer or when the query throws.
     */
    @Override
    public int getPageCount() {
        ExcelRenderer renderer = (ExcelRenderer)this.renderer;
        try {
            if(renderer == null)
                return 0;
            if(((ExcelFilter)filterType).isSheetViewActive()) {
                return renderer.getSheetCount();
            }
            else {
                return renderer.getPageCount();
            }
        }
        catch(Exception e) {
            jiLogManager.handleException(docName, e);
        }
        return 0;
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
    }


    @Override
    public final void closeDecoder(PageImage canvas) {
        super.closeDecoder(canvas);
    }


    @Override
    public final String getLogPrefix() {
        return "[MSExcel] ";
    }


    /**
     * Sheet dimensions are used only when sheet view is active and the renderer is not in forced
     * page mode; otherwise page dimensions are used. The values are truncated to int. If the
     * height query throws after the width was set, the canvas keeps the new width with its old
     * height.
     */
    @Override
    protected void setPageSize(PageImage canvas, int viewPage) {
        ExcelRenderer renderer = (ExcelRenderer)this.renderer;
        try {
            if(((ExcelFilter)filterType).isSheetViewActive() && !renderer.isForcedPageMode()) {
                canvas.width = (int)renderer.getSheetWidth(viewPage);
                canvas.height = (int)renderer.getSheetHeight(viewPage);
            }
            else {
                canvas.width = (int)renderer.getPageWidth(viewPage);
                canvas.height = (int)renderer.getPageHeight(viewPage);
            }
        }
        catch(Exception e) {
            jiLogManager.handleException(docName, e);
        }
    }
}
