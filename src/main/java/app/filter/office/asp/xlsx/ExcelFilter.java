/*
 * Recognizes Excel documents by extension, MIME type or stream probe, builds an ExcelRenderer2
 * decoder, and forwards view requests (sheet or page mode, gridlines, hidden cells, page and sheet
 * lookups) to the ExcelRenderer that decoder exposes. Most renderer calls are wrapped so that an
 * exception is logged under the lock name and a fallback such as null, false, -1 or 0 is returned.
 * Apart from isSheetViewActive, the renderer accessors dereference decoder without a null check,
 * so they expect buildDecoder to have populated it. The annotation methods rebuild an
 * AnnotationSet: each annotation is copied, moved or passed through into a new set, then the
 * original set is flushed and the new one merged back. The nested ExcelSubFilter reuses the
 * parent's decoder instead of building its own, so getSourceStream must assign that decoder before
 * the sub filter decodes.
 */
package app.filter.office.asp.xlsx;

import com.renririx.io.api.StreamDetector;

import java.awt.Dimension;
import java.awt.Rectangle;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.annotate.AnnotationTiming;
import app.awt.LongPoint;
import app.awt.LongRectangle;
import app.awt.Validatable;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.FormatHandler;
import ji.filter.DocumentSource;
import ji.filter.Describable;
import ji.filter.FilterStrings;
import ji.filter.PageOptions;
import ji.filter.SheetViewAware;
import ji.filter.FilterLink;
import ji.filter.SourceFilter;
import app.filter.office.OfficeDecoder;
import app.filter.office.OfficeFilter;
import app.image.PageImage;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * ExcelFilter is the facade class for this entire filter.
 *
 * It contains an inner class ExcelSubFilter, a thin wrapper
 * that shares this filter's decoder.
 */
public class ExcelFilter extends OfficeFilter implements SheetViewAware, Describable, SourceFilter, FormatHandler {

    /** default extensions for Excel documents */
    private static final String[] EXTENSIONS = { "xls", "xlsm", "xlsx" };

    /** default mime types for Excel documents */
    private static final String[] MIME_TYPES = { "application/vnd.ms-excel",
                                                 "application/msexcel",
                                                 "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" };

    /** cached forced page mode state of the renderer */
    private boolean gridlinesOn = false;

    /** flag indicating we got the cached state from the renderer */
    private boolean gridlinesLoaded = false;




    /**
     * Constructor
     */
    public ExcelFilter(String name) {
        // The name is kept in lock, which serves as the key for log output, FilterStrings lookups,
        // new AnnotationSets and the parent lookup in the methods below.
        this.lock = name;
        ensureSettings(name);
    }


    @Override
    public String getFilterPrefix() {
        return "[MSExcel] ";
    }

    @Override
    public String getDisplayName() {
        return "jiFilterXlsX " + getVersion();
    }

    /**
     * Returns 2 while sheet view is active and 1 otherwise; because isSheetViewActive returns
     * false while decoder is null, a filter without a decoder reports 1.
     */
    @Override
    public int getRenderMode() {
        if(isSheetViewActive())
            return 2;
        return 1;
    }

    public String getLabel() {
        return FilterStrings.get(15, lock);
    }


    /**
     * The desc argument plays no part in the result, which is built only from the version, e.g.
     * "Microsoft Excel v1".
     */
    @Override
    public String getOutputExtension(String desc) {
        return "Microsoft Excel " + getVersion();
    }


    @Override
    public String getVersion() {
        return "v1";
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getBuildNumber() {
        return 735;
    }

    @Override
    public boolean isSupportedExtension(String extension) {
        return Environment.isValidExtension(extension);
    }

    /**
     * The type is checked as a boolean under the supported-type setting, not compared with
     * MIME_TYPES.
     */
    @Override
    public boolean isSupportedType(String type) {
        return ConfigStore.getBoolean(DocumentParameters.SUPPORTED_TYPE_SETTING, type);
    }


    /**
     * Returns 17 regardless of the document and the hint.
     */
    @Override
    public int getTypeCode(DocumentViewer document, int typeHint) {
        return 17;
    }


    @Override
    public boolean isAcceptedName(String name) {
        return Environment.isOfficeFileName(name);
    }

    @Override
    public boolean isLicensed() {
        return true;
    }

    @Override
    public boolean isThumbnailSupported() {
        return true;
    }

    /**
     * Factory method for getting the decoder populated
     */
    @Override
    protected OfficeDecoder buildDecoder(PageOptions options,
            DocumentViewer document)
        throws Exception
    {
        // ExcelRenderer2 receives this filter and later casts its filterType back to ExcelFilter
        // to read settings and the sheet view state, so the filter passed here must be an
        // ExcelFilter.
        ExcelRenderer2 decoder = new ExcelRenderer2(lock,
            document, this, options);
        return decoder;
    }


    /**
     * A true domainCheck returns false before any test. Otherwise the MIME type decides when
     * GeneralUtil.hasPath(type) is true, and the extension decides when it is false. Neither
     * helper reads the document argument.
     */
    public static final boolean isExcelDocument(String extension, String type, DocumentViewer document, boolean domainCheck) {
        if(domainCheck) {
            return false;
        }

        if(!GeneralUtil.hasPath(type)) {
            return hasExcelExtension(extension, document);
        }
        return hasExcelMimeType(type, document);
    }

    /**
     * Matching is by prefix and is case-sensitive: "xlsx", "xlsb" and "xlsfoo" all match because
     * they start with "xls", while "XLSX" does not. A null extension gives false.
     */
    private static boolean hasExcelExtension(String extension, DocumentViewer document) {
        if(extension == null) return false;

        for(int s = 0; s < EXTENSIONS.length; s++) {
            if(extension.startsWith(EXTENSIONS[s])) { return true ; }
        }
        return false;
    }

    private static boolean hasExcelMimeType(String type, DocumentViewer document) {
        return GeneralUtil.matchesMimeType(type, MIME_TYPES);
    }


    /**
     * Checks whether the stream holds an Excel document and how certain
     * that detection is.
     */
    @Override
    public final int decodeStream(FileHandle handle, String extension, 
    							  String type, DocumentViewer document,
                                  boolean forPrinting, String settings, 
                                  String dialect, CompletionListener progressListener,
                                  boolean addToCache)
    {
        // Result trace: 0 when the probe finds neither XLSX nor XLS, 4 when it finds one and
        // checkFileType passes, 1 when it finds one but checkFileType fails, and 6 when the probe
        // or the check throws.
        int result = 0;
        try {
            int fileType = detectStreamType(handle, document);

            if((fileType == StreamDetector.STREAM_TYPE_XLSX) ||
               (fileType == StreamDetector.STREAM_TYPE_XLS)) {
                if(checkFileType(document)) {
                    result = 4;
                }
                else {
                    result = 1;
                }
            }
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
            result = 6;
        }

        return result;
    }


    /**
     * Asks the renderer how many pages the given sheet spans, then fetches each page's bounds at
     * the default dpi. If the count call throws, the result is null; if a later bounds call
     * throws, the array is returned with its remaining entries null.
     */
    public Rectangle[] getPageRects(int page) {
        Rectangle[] pages = null;

        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            pages = new Rectangle[renderer.getSheetPageCount(page)];
            for(int p = 0; p < pages.length; p++) {
                pages[p] = renderer.getPageBoundaries(page, p, getDefaultDpi());
            }
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        return pages;
    }

    /**
     * Both the renderer lookup and the call sit inside the try, so a missing decoder or renderer
     * is logged rather than thrown.
     */
    public void setGridlinesVisible(boolean flag) {
        try {
            ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
            logMessage("Setting show gridlines to " + ((flag) ? "on" : "off"));

            renderer.setShowGridlines(flag);
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
    }

    /**
     * Sheet view counts as active only when a decoder and a renderer exist and isGridlinesVisible
     * reports false; the renderer's own mode then decides. If that query throws, true is returned.
     */
    public boolean isSheetViewActive() {
        if(decoder == null) {
            return false;
        }

        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        // isGridlinesVisible caches its first successful answer, so after that this check makes no
        // extra renderer call for it.
        if(renderer != null && !isGridlinesVisible()) {
            try {
                return renderer.isSheetViewMode();
            }
            catch(Exception e) {
                jiLogManager.handleException(lock,e);
                return true;
            }
        }
        return false;
    }

    /**
     * The renderer is fetched outside the try, so a null decoder raises a NullPointerException to
     * the caller, while a failure inside setSheetViewMode is only logged.
     */
    public void setSheetView(boolean flag) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        logMessage("Setting view mode to " + ((flag) ? "sheet" : "page"));

        try {
            renderer.setSheetViewMode(flag);
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
    }

    public void refreshLayout() {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            renderer.getShowHiddenCells();
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
    }

    public void recalcPages() {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            renderer.hideHiddenCells();
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
    }

    public void setShowHiddenCells(boolean flag) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        logMessage("Setting show hidden cells to " + ((flag) ? "on" : "off"));
        try {
            renderer.setShowHiddenCells(flag);
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
    }

    /**
     * Returns the renderer's isHiddenCellsPresent result, or false when that call throws.
     */
    public boolean isShowHiddenCells() {
        boolean flag = false;
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();

        try {
            flag = renderer.isHiddenCellsPresent();
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        return flag;
    }


    /**
     * Only sheet view yields a label, namely the renderer's sheet name for the index. Page view
     * and a failed lookup both give null.
     */
    @Override
    public String getPageLabel(int index) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        if(isSheetViewActive()) {
            try {
                return renderer.getSheetName(index);
            }
            catch(Exception e) {
                jiLogManager.handleException(lock,e);
            }
        }
        return null;
    }

    /**
     * In sheet view the index goes to getSheetForPage; otherwise it goes to getFirstPageForSheet.
     * A failure in either branch falls through to -1.
     */
    public int getPageExtent(int pageIndex) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        if(isSheetViewActive()) {
            try {
                return renderer.getSheetForPage(pageIndex);
            }
            catch(Exception e) {
                jiLogManager.handleException(lock,e);
            }
        }
        else {
            try {
                return renderer.getFirstPageForSheet(pageIndex);
            }
            catch(Exception e) {
                jiLogManager.handleException(lock,e);
            }
        }
        return -1;
    }

    /**
     * Performs the same lookup as the page-view branch of getPageExtent, but without checking the
     * view mode.
     */
    public int getSheetExtent(int sheet) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            return renderer.getFirstPageForSheet(sheet);
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        return -1;
    }


    /**
     * Passes the point and the default dpi to the renderer and returns its int, or -1 on failure.
     * A null point throws inside the try and so also yields -1.
     */
    public int getCellAt(int page, LongPoint point) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            return renderer.getPageForCoordinate(page, point.x,
                                                 point.y, getDefaultDpi());
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        return -1;
    }


    /**
     * Reads the renderer's comma separated layout of a page, e.g.
     * 1000,1000,1000,480,640,0
     *
     *  0. The page index
     *  1. The horizontal offset
     *  2. The vertical offset
     *  3. The width
     *  4. The height
     *  5. Optional visible flag (1 = visible)
     */
    public AnnotationTiming getAnnotationLayout(int page) {
        AnnotationTiming layout = null;
        String desc = null;
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            desc = renderer.getSheetLayoutForPage(page, getDefaultDpi());
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        // The parsing below sits outside the try, so a non-null description must hold at least
        // five numeric fields; otherwise the split or parse exception reaches the caller.
        if(desc != null) {
            layout = new AnnotationTiming();
            // Example: "1000,1000,1000,480,640,0" gives page index 1000, 1000 in both time slots,
            // size 480 by 640, and visible false.
            String[] parts = desc.split(",");
            layout.setPageIndex(Integer.parseInt(parts[0]));
            // Fields 1 and 2 are stored in the created and modified time slots, and
            // shiftAnnotations reads them back from there as the offsets it subtracts.
            layout.setCreatedTime(Long.parseLong(parts[1]));
            layout.setModifiedTime(Long.parseLong(parts[2]));
            layout.setWidth(Integer.parseInt(parts[3]));
            layout.setHeight(Integer.parseInt(parts[4]));

            boolean visible = false;
            if(parts.length > 5) {
                // Only a sixth field equal to 1 makes the layout visible; a missing field or any
                // other number leaves it false.
                visible = (Integer.parseInt(parts[5]) == 1) ? true : false ;
            }
            layout.setVisible(visible);
        }
        return layout;
    }


    /**
     * The first successful renderer query is cached in gridlinesOn and marked by gridlinesLoaded.
     * While the renderer is null nothing is cached, false is returned and the query is retried on
     * the next call. The decoder must exist, since it is dereferenced outside the try.
     */
    public boolean isGridlinesVisible() {
        if(gridlinesLoaded) {
            return gridlinesOn;
        }

        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        try {
            if(renderer != null) {
                gridlinesOn = renderer.isForcedPageMode();
                gridlinesLoaded = true;
            }
        }
        catch(Exception e) {
            jiLogManager.handleException(lock,e);
        }
        return gridlinesOn;
    }


    /**
     * Resizes the annotations when requested, otherwise shifts them
     * onto the layout of their page.
     */
    public boolean adjustAnnotations(
           AnnotationSet annotations,
           PageImage[] pages,
           String label,
           String context,
           boolean forward,
           Object targetPage,
           boolean resize,
           int scaleToPage)
    {
        // targetPage and scaleToPage are used only on the resize path; shifting ignores them.
        if(resize) {
            return resizeAnnotations(annotations, pages, label, context, forward, targetPage, scaleToPage);
        }
        return shiftAnnotations(annotations, pages, label, context, forward);
    }


    /**
     * Moves the mapped annotations onto the layout of their page.
     *
     * @param annotations the current annotation set
     * @param pages the PageImage(s) that are associated with the annotation set
     * @param label
     * @param context
     * @param forward true to place the annotation near the top of the page,
     *                false to place it near the bottom of the page.
     * @return true if any annotation has moved.
     */
    public boolean shiftAnnotations(
           AnnotationSet annotations,
           PageImage[] pages,
           String label,
           String context,
           boolean forward)
    {
        boolean adjusted = false;

        // Annotations are touched only when the label equals the FilterStrings entry 17 for this
        // lock; any other label leaves the set as it is and returns false.
        if(label.equals(FilterStrings.get(17, lock))) {

            AnnotationSet result = new AnnotationSet(lock);
            Validatable keys = annotations.keys();

            DocumentViewer document = (DocumentViewer)GeneralUtil.getParentObject(lock);

            while(keys.isValid()) {
                Annotation annotation = annotations.get(keys.getName());

                if(annotation.isMapped()) {
                    // The layout is read without a null check, so every mapped annotation's page
                    // must have a layout description; it supplies the new page index, size and
                    // offsets.
                    AnnotationTiming layout = getAnnotationLayout(annotation.getPage(-1));
                    // All changes go to the copy; the original annotation is left unchanged, and
                    // in this branch only the copy enters the result set.
                    Annotation shifted = (Annotation)annotation.copyTo(document.getAnnotationHost());
                    annotation.getPosition();
                    int offset = 0;
                    shifted.configure(false, offset);
                    shifted.setPage(layout.getPageIndex());

                    Dimension size = new Dimension(layout.getWidth(), layout.getHeight());
                    shifted.setSize(size, layout.getPageIndex());

                    // When the layout is visible, the copy is anchored vertically near the top or
                    // the bottom of the page; when it is hidden, the copy is moved by the negated
                    // offsets instead.
                    if(layout.isVisible()) {
                        // account for rotation
                        int rotation = annotation.getRotation();

                        LongRectangle position2 = shifted.getBounds();
                        if(forward) {
                            // Example: with no extra data and a rotation of 180 or 270, the top
                            // position becomes 10 + 100 = 110; with other rotations it stays 10.
                            // With extra data present, its size replaces the 100.
                            long margin = 10;
                            long defaultHeight = 100; // in case of nulls
                            long pixelHeight = defaultHeight;
                            if(annotation.hasExtra() && annotation.getExtraLength() > 0) {
                                annotation.getExtraLength();
                                pixelHeight = annotation.getExtraSize();
                            }
                            if(rotation == 180 || rotation == 270) {
                                margin += pixelHeight;
                            }
                            shifted.moveTo(-1L, margin);
                        }
                        else {
                            // A zero height is treated as 100, so on a page 640 high the copy
                            // lands at y = 640 - 10 - 100 = 530.
                            if(position2.height == 0) {
                                position2.height = 100;
                            }

                            shifted.moveTo(-1L,
                                           size.height - 10 - position2.height);
                        }
                    }
                    else {
                        // Example: offsets of 1000 and 1000 move the copy by (-1000, -1000).
                        shifted.translate(0 - layout.getCreatedTime(),
                                          0 - layout.getModifiedTime());
                    }
                    shifted.setState(1);

                    try {
                        // A failure to add is ignored, so that annotation is absent from the set
                        // that is merged back.
                        result.add(shifted, false, document.getAnnotationHost());
                    }
                    catch(Exception e) { }
                    // Set for every mapped annotation processed here, even when the add above
                    // failed.
                    adjusted = true;
                }
                else {
                    try {
                        result.add(annotation, false, document.getAnnotationHost());
                    }
                    catch(Exception e) { }
                }
            }
            // The original set is flushed and the rebuilt one is merged into it, so callers keep
            // the same AnnotationSet object, now holding the copies.
            annotations.flush();
            try {
                annotations.merge(result, 0, false, document.getAnnotationHost());
            }
            catch(Exception e){
                jiLogManager.handleException(lock,e);
            }
        }

        return adjusted;
    }


    /**
     * Every annotation is copied. Mapped ones are shifted by the renderer's hidden-cell adjustment
     * for their page and position at the default dpi, and the sign is flipped when toScreen is
     * false, so the same adjustment is applied in the opposite direction.
     */
    public void adjustAnnotationOffsets(AnnotationSet annotations, boolean toScreen) {
        ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
        AnnotationSet result = new AnnotationSet(lock);
        Validatable keys = annotations.keys();

        LongPoint adjustment;
        DocumentViewer document = (DocumentViewer)GeneralUtil.getParentObject(lock);

        while(keys.isValid()) {
            Annotation annotation = annotations.get(keys.getName());

            Annotation adjusted = (Annotation)annotation.copyTo(document.getAnnotationHost());
            if(annotation.isMapped()) {
                LongPoint origin = annotation.getPosition();

                // If the renderer query throws, this freshly built LongPoint is used as the
                // adjustment.
                adjustment = new LongPoint();
                try {
                    adjustment = renderer.getHiddenCellAdjustment(annotation.getPage(-1),
                                                                  origin, getDefaultDpi());
                }
                catch(Exception e) {
                    jiLogManager.handleException(lock,e);
                }

                // Negating both parts turns a screen adjustment of (12, -30) into (-12, 30).
                if(!toScreen) {
                    adjustment.x = 0 - adjustment.x;
                    adjustment.y = 0 - adjustment.y;
                }
                logMessage(annotation.getLabel() + " - adjustment: " + adjustment.x + "," + adjustment.y);
                adjusted.translate(adjustment.x, adjustment.y);
            }
            try {
                result.add(adjusted, false, document.getAnnotationHost());
            }
            catch(Exception e) {
                jiLogManager.handleException(lock,e);
            }
        }
        annotations.flush();
        try {
            annotations.merge(result, 0, false, document.getAnnotationHost());
        }
        catch(Exception e){
            jiLogManager.handleException(lock,e);
        }
    }

    /**
     * Resizes the mapped annotations of the shown page to the size of the
     * target page and moves those lying beyond the page bounds.
     */
    public boolean resizeAnnotations(AnnotationSet annotations,
            PageImage[] pages, String label, String context, boolean forward,
            Object targetPage, int scaleToPage) {

        boolean adjusted = false;

        if(label.equals(FilterStrings.get(17, lock))) {
            // pages must hold at least one image; only annotations on pages[0].sourcePage are
            // resized.
            PageImage image = pages[0];

            AnnotationSet result = new AnnotationSet(lock);
            Validatable keys = annotations.keys();

            DocumentViewer document = (DocumentViewer)GeneralUtil.getParentObject(lock);
            int pageIndex = parsePageIndex(targetPage);

            ExcelRenderer renderer = (ExcelRenderer)decoder.getRenderer();
            while (keys.isValid()) {
                Annotation annotation = annotations.get(keys.getName());
                int annotationPage = annotation.getPage(-1);

                // Annotations on other pages, and those that are not mapped, are passed into the
                // result unchanged.
                if( (annotationPage != image.sourcePage) ||
                   !annotation.isMapped())
                {
                    jiLogManager.logAnnotText(lock,
                                       "page<N> - Not adjusting annotations for " +
                                       "page " + annotationPage);

                    try {
                        result.add(annotation, false, document.getAnnotationHost());
                    }
                    catch(Exception e) { }
                    continue;
                }

                Annotation resized = (Annotation)annotation.copyTo(document.getAnnotationHost());
                LongPoint currentPosition = annotation.getPosition();

                resized.configure(false, 0);

                Dimension size = null;
                try {
                    // The point size is turned into inches and scaled to the default dpi. A 612
                    // point width at 96 dpi gives 612 / 72 = 8.5, then 8.5 * 96 = 816.
                    size = new Dimension( (int)(renderer.getPageWidth(pageIndex) / 72 * getDefaultDpi()),
                                          (int)(renderer.getPageHeight(pageIndex) / 72 * getDefaultDpi()));
                }
                catch(Exception e) {
                    // If the page size cannot be read, the original annotation is kept unchanged
                    // and the loop moves on to the next key.
                    e.printStackTrace();
                    try {
                        result.add(annotation, false, document.getAnnotationHost());
                    }
                    catch(Exception ex) { }
                    continue;
                }

                resized.setSize(size, annotationPage);

                long offsetX = 0;
                long offsetY = 0;

                // Example: with a size of 816 by 1056 and a position of (900, 200), offsetX = 900
                // - 408 = 492 and offsetY stays 0, so the copy moves back to x = 408, the middle
                // of the page width.
                if(currentPosition.x > size.width) {
                    offsetX = currentPosition.x - (size.width / 2);
                    adjusted = true;
                }

                if(currentPosition.y > size.height) {
                    offsetY = currentPosition.y - (size.height / 2);
                    adjusted = true;
                }

                // The copy is translated by the negated offsets and marked once any annotation in
                // this pass has needed moving.
                if(adjusted) {
                    resized.translate(0 - offsetX, 0 - offsetY);
                    resized.setState(1);
                }

                try {
                    result.add(resized, false, document.getAnnotationHost());
                }
                catch(Exception e) { }
            }
            annotations.flush();
            try {
                annotations.merge(result, 0, false, document.getAnnotationHost());
            }
            catch(Exception e){
                jiLogManager.handleException(lock,e);
            }
        }

        return adjusted;
    }


    /**
     * Defaults to 1 when the target is null or when GeneralUtil.pageNumberOf returns its -1
     * fallback; any other number it returns is used as is.
     */
    private int parsePageIndex(Object target) {
        int page = 1;
        if(target != null) {
            int check = GeneralUtil.pageNumberOf(target, -1,
                                 lock);
            if(check != -1) {
                page = check;
            }
        }
        return page;
    }


    @Override
    protected int getFormatId() {
        return 10;
    }


    /**
     * Creates a new sub filter under the same lock, links it back to this filter and hands it this
     * filter's decoder, which its createDecoder then returns. Each call yields a separate sub
     * filter sharing that one decoder.
     */
    public DocumentSource getSourceStream() {
        ExcelSubFilter subFilter = new ExcelSubFilter(lock);
        subFilter.setLinkedSource(this);
        ((ExcelFilter)subFilter).decoder = super.decoder;
        return subFilter;
    }



// **************************************************************************



    /**
     * Sub filter that returns the decoder handed over by its parent filter
     * instead of creating its own.
     */
    private class ExcelSubFilter extends ExcelFilter implements FilterLink {

        /**
         * Holds the parent filter set through setLinkedSource.
         */
        private DocumentSource listener = null;

        public ExcelSubFilter(String name) {
            super(name);
        }


        @Override
        protected OfficeDecoder createDecoder(String name,
                                                   String password,
                                                   CompletionListener monitor,
                                                   String charSet,
                                                   DocumentViewer document)
            throws Exception
        {
            // The decoder assigned by getSourceStream is returned instead of a new one being
            // built. Without that assignment this returns null.
            return ((ExcelFilter)this).decoder;
        }

        /**
         * Unlike the parent's "[MSExcel] ", this prefix has no trailing space.
         */
        @Override
        public String getFilterPrefix() {
            return "[MSExcelT]";
        }


        public void setLinkedSource(DocumentSource listener) {
            this.listener = listener;
        }
    }
}
