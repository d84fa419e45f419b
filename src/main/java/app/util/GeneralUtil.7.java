package app.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageProducer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import app.annotate.AnnotationHost;
import app.applet.jiApplet;
import app.awt.LongPoint;
import app.awt.ObjectList;
import app.awt.ShapePolygon;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.ImagePanel;
import ji.fileio.CacheDirectory;
import ji.fileio.CodecStream;
import ji.fileio.FileHandle;
import ji.fileio.SourceInputStream;
import app.render.ImageRenderer;

import valritor.io.DirectoryLister;
import valritor.logging.jiLogManager;

// Usage counters and the usage report writer, mouse and motion listener hooks,
// page-number and file-path helpers, image and byte handling, and text splitting.
public final class GeneralUtil extends TextUtil {
    private static ji.v1event.MouseEventRelay events = new ji.v1event.MouseEventRelay();
    /**
     * This is computed once during class initialization from the value totalCount has at that
     * moment. Later changes to totalCount are not reflected.
     */
    private static long quarterCount = GeneralUtil.totalCount / 4L;
    public static valritor.io.IoContext ioContext;
    public static boolean active = false;
    private static boolean checked = false;
    public static long numPages = 0L;
    public static String documentId = "";
    public static String openedAt = "";
    public static long openTime = 0L;
    public static String closedAt = "";
    public static long closeTime = 0L;
    public static long pageViews = 0L;
    public static int openCount = 0;
    public static int closeCount = 0;
    public static int saveCount = 0;
    public static int newWindowCount = 0;
    public static int printCount = 0;
    public static int printPageCount = 0;
    public static long lastUpdate = 0L;
    public static long freeMemory = 0L;
    public static int zoomAreaCount = 0;
    public static int zoomInCount = 0;
    public static int zoomOutCount = 0;
    public static int fitToWidthCount = 0;
    public static int fitToHeightCount = 0;
    public static int bestFitCount = 0;
    public static int rotateClockwiseCount = 0;
    public static int rotateAntiClockwiseCount = 0;
    public static int rotate180Count = 0;
    public static int enhanceOnCount = 0;
    public static int enhanceOffCount = 0;
    public static int annotationsOnCount = 0;
    public static int annotationsOffCount = 0;
    public static int burnAnnotationsOnCount = 0;
    public static int burnAnnotationsOffCount = 0;
    public static int burnableAnnotationsOnCount = 0;
    public static int burnableAnnotationsOffCount = 0;
    public static int invertOnCount = 0;
    public static int invertOffCount = 0;
    public static int magnifierOnCount = 0;
    public static int magnifierOffCount = 0;
    public static int fullPageCount = 0;
    public static int twoPageCount = 0;
    public static int thumbsCount = 0;
    public static int thumbsWestCount = 0;
    public static int thumbsTopCount = 0;
    public static int thumbsEastCount = 0;
    public static int thumbsSouthCount = 0;
    public static int extraCount = 0;
    public static int flipHCount = 0;
    public static int flipVCount = 0;
    public static int helpCount = 0;
    public static int imageDraggedCount = 0;
    public static int imageScrolledCount = 0;
    public static int menusUsedCount = 0;
    public static int keysUsedCount = 0;
    public static int eventCount = 0;
    public static long usageTimestamp = 0L;
    public static byte[] dataBuffer = null;
    private static double threshold = 0.5;
    private static ObjectList lineFillCache = null;
    private static boolean enabledFlag = false;
    /**
     * 16777216 is 2^24.
     */
    private static long sizeLimit = 16777216L;
    private static int cachedYear = -1;

    /**
     * Detach the shared mouse and motion event handler from the indicated component.
     */
    public static final void detachMouseHandlers(Component c) {
        try {
            // One relay instance is shared class-wide, so listeners attached through these methods
            // are shared by every caller. Failures, including a null component, are ignored.
            if (events != null) {
                c.removeMouseListener(events);
                c.removeMouseMotionListener(events);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Attach a MouseListener for click and drag events.
     *
     * @param ml the MouseListener for click and drag.
     */
    public static final void attachMouseListener(java.awt.event.MouseListener ml) {
        try {
            if (events != null) {
                events.add(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Detach a MouseListener from click and drag events.
     *
     * @param ml the MouseListener for click and drag.
     */
    public static final void detachMouseListener(java.awt.event.MouseListener ml) {
        try {
            if (events != null) {
                events.remove(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Attach a MouseMotionListener for motion events.
     *
     * @param ml the MouseMotionListener for motion events.
     */
    public static final void attachMouseMotionListener(MouseMotionListener ml) {
        try {
            if (events != null) {
                events.add(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Detach a MouseMotionListener from motion events.
     *
     * @param ml the MouseMotionListener for motion events.
     */
    public static final void detachMouseMotionListener(MouseMotionListener ml) {
        try {
            if (events != null) {
                events.remove(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     Test if an object represents a link with a page number appended after "#".
     @param v is the object to query.
     @param logPrefix is the log key.
     @return true if it is a link with a page suffix.
     */
    public static final boolean isDocumentLink(Object v, String logPrefix) {
        if (v != null) {
            if (v instanceof DocumentViewer.ListItem) {
                return true;
            } else if (v instanceof String) {
                // With -1 as the default, a value counts as a link whenever any page number comes
                // back, including the fallback of 1 after "#".
                return (pageNumberOf((Object) ((String) v), -1, logPrefix) != -1);
            } else {
                // Any other non-null type is cast to URL. Nothing catches the ClassCastException
                // this throws.
                return (pageNumberOf((Object) ((URL) v).toString(), -1, logPrefix) != -1);
            }
        }
        return false;
    }

    /**
     Extract the page number from a link with a page number appended after "#".
     @param v is the object to query.
     @param defaultValue is used if a page number can't be obtained.
     @param logPrefix is the log key.
     @return The page number or the default value if there isn't one.
     */
    public static final int pageNumberOf(Object v, int defaultValue, String logPrefix) {
        String filename = null;
        if ((v instanceof String) || (v instanceof URL)) {
            if (v instanceof URL) {
                filename = v.toString();
            } else {
                filename = (String) v;
            }
            int pageNumber = defaultValue;
            try {
                // Only URLs, and names whose part before the last "#" is an existing file, are
                // parsed. Any exception yields defaultValue.
                if (isValidUrl(filename) || isPageFragmentFile(logPrefix, filename)) {
                    int hash = filename.indexOf("#");
                    if (hash >= 0) {
                        if (ConfigStore.getBoolean(DocumentParameters.pageNumberSetting, logPrefix)) {
                            pageNumber = parseIntOrDefault(UrlFragment.getFragmentParam((Object) filename, "pageNumber"), defaultValue);
                        } else {
                            // Without the page number setting, the text after the first "#" is
                            // parsed and falls back to 1 rather than defaultValue, so "a.tif#x"
                            // gives 1 and "a.tif#3" gives 3. With the setting, only the
                            // "pageNumber" fragment parameter counts.
                            pageNumber = parseIntOrDefault(filename.substring(hash + 1), 1);
                        }
                    }
                }
            } catch (Exception ex) {
                pageNumber = defaultValue;
            }
            return pageNumber;
        } else if (v instanceof DocumentViewer.ListItem) {
            return ((DocumentViewer.ListItem) v).index;
        }
        return defaultValue;
    }

    /**
     Extract the page number from a link with a page number appended after "#", or from
     an argument which already carries a page number.
     @param v is the object to query.
     @param logPrefix is the log key.
     @return The page number or 1 if there isn't one.
     */
    public static final int pageNumberOrOne(Object v, String logPrefix) {
        if (v != null) {
            if (v instanceof URL) {
                // URLs are passed on as text. A null value gives 1.
                return pageNumberOf((Object) ((URL) v).toString(), 1, logPrefix);
            } else {
                return pageNumberOf(v, 1, logPrefix);
            }
        }
        return 1;
    }

    public static final String stripPageFragment(String logPrefix, String filename) {
        // This cuts at the last "#", whereas pageNumberOf reads from the first one.
        // "/docs/a.tif#4" becomes "/docs/a.tif" only when that file exists and the full name does
        // not.
        if (isPageFragmentFile(logPrefix, filename)) {
            int hash = filename.lastIndexOf('#');
            if (hash >= 0) {
                if (filename.length() > hash + 1) {
                    return filename.substring(0, hash);
                }
            }
        }
        return filename;
    }

    private static final boolean isPageFragmentFile(String logPrefix, String filename) {
        if (filename != null && !isValidUrl(filename)) {
            File f = new File(filename);
            try {
                // A file that exists under its full name is never split, so a real name that
                // contains "#" stays intact.
                if (f.exists()) {
                    return false;
                } else {
                    // Trim off anything following "#"
                    int hash = filename.lastIndexOf('#');
                    if (hash >= 0) {
                        // A trailing "#" with nothing after it is not treated as a page separator.
                        if (filename.length() > hash + 1) {
                            String filename0 = filename.substring(0, hash);
                            File f2 = new File(filename0);
                            if (f2.exists()) {
                                if (jiLogManager.isTrace()) {
                                    jiLogManager.logText(logPrefix, "Determined actual filename to be " + filename0 + " from original " + filename);
                                }
                                return true;
                            }
                        }
                    }
                }
            } catch (SecurityException se) {
                // When the file check is denied the result is false, so the name is used
                // unchanged.
                jiLogManager.handleException(logPrefix, se);
                if (jiLogManager.isTrace()) {
                    jiLogManager.logText(logPrefix, "Unable to determine if filename contains a page separator due to security issue: " + filename);
                }
            }
        }
        return false;
    }

    /**
     * Show all HTML parameters of the current applet in a message dialog.
     *
     * @param container the component the dialog belongs to.
     */
    public static final void logHtmlParams(Component container, ji.v1event.CompletionListener listener, ji.v1event.ClipListener clipboard, String logPrefix) {
        Hashtable params = null;
        try {
            Object o = findInstance(logPrefix);
            if (o instanceof jiApplet) {
                params = ((jiApplet) o).htmlParamsList;
            } else if (o instanceof DocumentViewer) {
                if (((DocumentViewer) o).getApplet() != null) {
                    params = ((DocumentViewer) o).getApplet().htmlParamsList;
                }
            }
        } catch (java.lang.Exception ex) {
        }
        // If the lookup fails, params stays null and nothing is shown.
        if (params != null) {
            try {
                TreeMap filteredTM = new TreeMap();
                // Keys are walked in sorted order through a TreeMap copy, and blank keys are
                // skipped. A key that is not a String ends the listing with a printed trace.
                Iterator paramsIT = new TreeMap(params).keySet().iterator();
                String paramValue;
                String text = "";
                // The delimiter separates each key from its value and is passed to the dialog
                // along with the text.
                String LINE_DELIMITER = "<=====>";

                while (paramsIT.hasNext()) {
                    Object key = paramsIT.next();
                    if (!isBlank((String) key)) {
                        if (filteredTM.get((String) key) == null) {
                            filteredTM.put((String) key, key);
                            paramValue = (String) params.get((Object) key);
                            text += key + " " + LINE_DELIMITER + " " + paramValue + "\n";
                        }
                    }
                }
                filteredTM.clear();

                app.graphic.MessageDialogs.showMessageWithDetails("Processed tags", text, container, null, listener, logPrefix, LINE_DELIMITER, true);
            } catch (java.lang.Exception ae) {
                ae.printStackTrace();
            }
        }
    }

    public static final String getHostInfo() {
        return DateUtil2.formatCurrentDate();
    }

    public static final int getCurrentYear() {
        if (cachedYear < 0) {
            Date present = new Date();
            // Date.getYear counts from 1900. The year is computed once and kept, so it does not
            // change across a year end while the program runs.
            cachedYear = 1900 + present.getYear();
        }
        return cachedYear;
    }

    public static final String formatDate(Date dt, String logPrefix) {
        return formatDateWith(dt, DocumentParameters.getSetting(logPrefix, DocumentParameters.dateFormat), logPrefix);
    }

    public static final String formatDateLocalized(Date dt, String logPrefix) {
        return formatDateLocalizedWith(dt, DocumentParameters.getSetting(logPrefix, DocumentParameters.dateFormat), logPrefix);
    }

    /* Not translated */
    public static final String writeUsageReport(Component parent, String prefix) throws java.lang.Exception {
        FileHandle fh = null;
        // The report goes to the cache directory path for prefix, and that path is returned.
        // Errors from writing propagate to the caller. The text is written as bytes in the
        // platform default charset.
        String filename = CacheDirectory.lookup(prefix).getPath();
        if (filename != null) {
            fh = new FileHandle(filename, true, false, 0, false, prefix);
            if (fh != null) {
                String text = "";
                /* Not translated */
                text += "Report start: " + formatTimestamp(currentDate(), (Locale) null) + "\n\n";
                /* Not translated */
                text += "Document:\n\n";
                /* Not translated */
                text += "DocumentId: " + documentId + "\n";
                /* Not translated */
                text += "NumPages: " + numPages + "\n\n";
                /* Not translated */
                text += "Opened: " + openedAt + "\n";
                /* Not translated */
                text += "Closed: " + closedAt + "\n";
                /* Not translated */
                text += "TotalOpenTime: " + ((closeTime - openTime) / 1000L) + " seconds\n\n";
                /* Not translated */
                text += "PageViews: " + pageViews + "\n";
                // Whole seconds are divided by whole page views, so 300 seconds over 7 views
                // reports 42. With no page views the total is repeated, which avoids dividing by
                // zero.
                if (pageViews > 0L) {
                    /* Not translated */
                    text += "AverageTimePerPageView: " + (((closeTime - openTime) / 1000L) / pageViews) + " seconds\n\n";
                } else {
                    /* Not translated */
                    text += "AverageTimePerPageView: " + ((closeTime - openTime) / 1000L) + " seconds\n\n";
                }
                /* Not translated */
                text += "Function usage:\n\n";
                /* Not translated */
                text += "Help: " + helpCount + "\n";
                /* Not translated */
                text += "Open: " + openCount + "\n";
                /* Not translated */
                text += "Close: " + closeCount + "\n";
                /* Not translated */
                text += "Save: " + saveCount + "\n";
                /* Not translated */
                text += "PrintPage: " + printPageCount + "\n";
                /* Not translated */
                text += "ZoomArea: " + zoomAreaCount + "\n";
                /* Not translated */
                text += "ZoomIn: " + zoomInCount + "\n";
                /* Not translated */
                text += "ZoomOut: " + zoomOutCount + "\n";
                /* Not translated */
                text += "FtoW: " + fitToWidthCount + "\n";
                /* Not translated */
                text += "FtoH: " + fitToHeightCount + "\n";
                /* Not translated */
                text += "BestFit: " + bestFitCount + "\n";
                /* Not translated */
                text += "RotateClockwise: " + rotateClockwiseCount + "\n";
                /* Not translated */
                text += "RotateAntiClockwise: " + rotateAntiClockwiseCount + "\n";
                /* Not translated */
                text += "Rotate180: " + rotate180Count + "\n";
                /* Not translated */
                text += "EnhanceOn: " + enhanceOnCount + "\n";
                /* Not translated */
                text += "EnhanceOf: " + enhanceOffCount + "\n";
                /* Not translated */
                text += "AnnotationsOn: " + annotationsOnCount + "\n";
                /* Not translated */
                text += "AnnotationsOff: " + annotationsOffCount + "\n";
                /* Not translated */
                text += "BurnAnnotationsOn: " + burnAnnotationsOnCount + "\n";
                /* Not translated */
                text += "BurnAnnotationsOff: " + burnAnnotationsOffCount + "\n";
                /* Not translated */
                text += "BurnableAnnotationsOn: " + burnableAnnotationsOnCount + "\n";
                /* Not translated */
                text += "BurnableAnnotationsOff: " + burnableAnnotationsOffCount + "\n";
                /* Not translated */
                text += "InvertOn: " + invertOnCount + "\n";
                /* Not translated */
                text += "InvertOff: " + invertOffCount + "\n";
                /* Not translated */
                text += "MagnifierOn: " + magnifierOnCount + "\n";
                /* Not translated */
                text += "MagnifierOff: " + magnifierOffCount + "\n";
                /* Not translated */
                text += "FullPage: " + fullPageCount + "\n";
                /* Not translated */
                text += "TwoPage: " + twoPageCount + "\n";
                /* Not translated */
                text += "Thumbs: " + thumbsCount + "\n";
                /* Not translated */
                text += "ThumbeWest: " + thumbsWestCount + "\n";
                /* Not translated */
                text += "ThumbsTop: " + thumbsTopCount + "\n";
                /* Not translated */
                text += "ThumbsEast: " + thumbsEastCount + "\n";
                /* Not translated */
                text += "ThumbsSouth: " + thumbsSouthCount + "\n";
                /* Not translated */
                text += "FlipH: " + flipHCount + "\n";
                /* Not translated */
                text += "FlipV: " + flipVCount + "\n";
                /* Not translated */
                text += "ImageDragged: " + imageDraggedCount + "\n";
                /* Not translated */
                text += "ImageScrolled: " + imageScrolledCount + "\n";
                /* Not translated */
                text += "MenusUsed: " + menusUsedCount + "\n";
                /* Not translated */
                text += "KeysUsed: " + keysUsedCount + "\n";
                /* Not translated */
                text += "NewWindow: " + newWindowCount + "\n";
                /* Not translated */
                text += "\n";
                /* Not translated */
                text += "Report End.";
                // Output the text of the report.
                fh.write(text.getBytes());
                fh.close();
            }
        }
        return filename;
    }

    // Do not translate
    public static final void sendSaveRequest(String server, Applet app, Component parent, ji.v1event.CompletionListener listener, String prefix) throws java.lang.Exception {
        if (server != null) {
            // server is concatenated as it is, so it must already end with its query separator.
            // "srv?" with counts 2 and 5 sends "srv?save=2&printpage=5". A null server sends
            // nothing.
            String params = server + "save=" + saveCount + "&printpage=" + printPageCount;
            if (jiLogManager.isTrace(11)) {
                jiLogManager.logText(prefix, "Server object = " + params);
            }
            fetchHttpText(params, parent, listener, true, prefix, false);
        }
    }

    public static final void showPageNumber(ji.v1event.CompletionListener listener, int pageNumber, String prefix) {
        try {
            if (listener != null) {
                boolean allowTitleUpdate = true;
                // Page and title events are suppressed while an ImagePanel is still loading.
                if (listener instanceof ImagePanel) {
                    if (((ImagePanel) listener).isLoading()) {
                        allowTitleUpdate = false;
                    }
                }
                if (allowTitleUpdate) {
                    if (TextUtil.title == null) {
                        TextUtil.title = version.res.Messages.lookup(524, prefix);
                    }
                    // The page number is sent first and the title second. A page number of 0 or
                    // less sends an empty title. The title is looked up once and kept in
                    // TextUtil.title.
                    listener.onCompletion(new ji.v1event.Event2(listener, 4, "" + pageNumber));
                    if (pageNumber > 0) {
                        listener.onCompletion(new ji.v1event.Event2(listener, 1, TextUtil.title));
                    } else {
                        listener.onCompletion(new ji.v1event.Event2(listener, 1, ""));
                    }
                }
            }
        } catch (java.lang.Exception ex) {
        }
    }

    public static final String nonNull(String value) {
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    public static final int lengthOrZero(String value) {
        if (isBlank(value)) {
            return 0;
        } else {
            return value.length();
        }
    }

    /**
     Remove points whose coordinates exceed 250000, skipping the first point.
     @param pg is the polygon to filter.
     @return the filtered polygon.
     */
    public static final ShapePolygon dropOversized(ShapePolygon pg) {
        LongPoint pt;
        ShapePolygon pg2;
        boolean wasInvalid = true;
        while (wasInvalid) {
            wasInvalid = false;
            int numPoints = pg.size();
            // Index 0 is never tested, so the first point stays even when it is oversized. Only
            // values above 250000 are dropped, not negative ones.
            for (int k = 1; k < numPoints; k++) {
                pt = pg.getPoint(k);
                if (pt.x > 250000L || pt.y > 250000L) {
                    // Create a new polygon shape object without the invalid point.
                    pg2 = new ShapePolygon();
                    for (int j = 0; j < numPoints; j++) {
                        if (j != k) {
                            pg2.addPoint(pg.getPoint(j));
                        }
                    }
                    // Start filtering again on the new object.
                    pg = pg2;
                    wasInvalid = true;
                    break;
                }
            }
        }
        return pg;
    }

    public static final void flushImage(Image img) {
        releaseImage(img, false);
    }

    // Release the resources of the image's renderer and, if requested, flush the image.
    public static final void releaseImage(Image img, boolean flush) {
        try {
            if (img != null) {
                // The renderer behind the image is always released. Image.flush is called only
                // when flush is true, so flushImage leaves the image itself unflushed.
                ImageProducer pr = img.getSource();
                if (pr instanceof ImageRenderer) {
                    ((ImageRenderer) pr).flush();
                }
                if (flush) {
                    img.flush();
                }
            }
        } catch (java.lang.Exception ex) {
        }
    }

    // Get cumulative size of all files in the indicated directory, including files contained within subdirectories.
    public static final long directorySize(String path, String logPrefix) {
        if (path != null) {
            long lengthSum = 0;
            String name;
            String directoryListing[];
            try {
                directoryListing = DirectoryLister.listFiles(path, logPrefix);
                for (int i = 0; i < directoryListing.length; i++) {
                    name = path + "/" + directoryListing[i];
                    // A subdirectory's own reported size is added as well as the size of its
                    // contents. Entries are joined with "/". An exception ends the walk, and the
                    // partial sum is returned.
                    if (FileHandle.isDirectory(name, logPrefix)) {
                        lengthSum += FileHandle.fileSize(name, logPrefix);
                        lengthSum += directorySize(name, logPrefix);
                    } else {
                        lengthSum += FileHandle.fileSize(name, logPrefix);
                    }
                }
            } catch (java.lang.Exception ex) {
            }
            return lengthSum;
        }
        return 0;
    }

    public static final void deleteTree(String path, String logPrefix) {
        deleteRecursive(path, logPrefix, false);
    }

    // Delete each entry of a directory.
    public static final void deleteRecursive(String path, String logPrefix, boolean useSlave) {
        if (path != null) {
            int i = 0;
            String directoryListing[];
            try {
                directoryListing = DirectoryLister.listFiles(path, logPrefix);
                // Only the direct entries of path are handed to deleteFile. This method neither
                // descends into subdirectories itself nor removes path. A listing failure stops
                // the loop after printing the trace.
                for (i = 0; i < directoryListing.length; i++) {
                    if (!FileHandle.deleteFile(path + "/" + directoryListing[i], logPrefix, useSlave)) {
                        if (jiLogManager.isTrace(11) || jiLogManager.isTrace(22)) {
                            jiLogManager.logText(logPrefix, "Unable to delete " + path + "/" + directoryListing[i]);
                        }
                    }
                }
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final byte[] readFileBytes(String filename, ji.v1event.CompletionListener listener, String logPrefix) {
        byte[] b = null;
        try {
            // A file whose lowercased name begins with the license name is not read, and null is
            // returned. Null is also returned on any error.
            if (!toLowerCaseFor(FilePath.fileName(filename), 8, logPrefix).startsWith(toLowerCaseFor(getLicenseName(logPrefix), 8, logPrefix))) {
                FileHandle fh = new FileHandle(filename, false, false, 0, false, logPrefix);
                // The length is cast to int, so the whole file must fit in one array.
                b = new byte[(int) fh.length()];
                fh.read(b);
                fh.close();
                fh = null;
            }
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    public static final String getHelpText(String logPrefix) {
        return version.res.Messages.lookup(9, logPrefix) + " \n" + version.res.Messages.lookup(965, logPrefix);
    }

    public static final String findParameterValue(String paramName, String tags) {
        String tagValue = "";
        if (tags != null) {
            String nwtags = DocumentParameters.getSetting(paramName, DocumentParameters.keyPrefix) + trim(tags);
            String s = nwtags.toLowerCase();
            String tagname1 = DocumentParameters.getSetting(paramName, DocumentParameters.keyPrefix).toLowerCase();
            int len = tagname1.length();
            // The key prefix is prepended to tags so the first entry is found like the others.
            // Each pass cuts the text after the next prefix and reads up to the following one.
            // With a prefix of ";", tags "zoom=2;page = 5" and paramName "page" give "5". Matching
            // ignores case, and "" comes back when no entry has a non-blank value.
            for (int indexNW1 = s.indexOf(tagname1); indexNW1 >= 0; indexNW1 = s.indexOf(tagname1)) {
                s = s.substring(indexNW1 + len);
                nwtags = nwtags.substring(indexNW1 + len);
                int nextIndex = s.indexOf(tagname1);
                String nwvalue;
                if (nextIndex >= 0) {
                    nwvalue = trim(nwtags.substring(0, nextIndex));
                } else {
                    nwvalue = trim(nwtags);
                }
                String value = nwvalue.toLowerCase();
                if (!isBlank(value) && value.startsWith(paramName.toLowerCase())) {
                    String rest = trim(nwvalue.substring(paramName.length()));
                    // Requiring "=" right after the name keeps a longer name such as "pagesize=3"
                    // from matching "page".
                    if (rest.startsWith("=")) {
                        String result = trim(rest.substring(1));
                        if (!isBlank(result)) {
                            return result;
                        }
                    }
                }
            }
        }
        return tagValue;
    }

    /**
     * Get a cached line fill with the colour set at every pixLen-th index.
     *
     * @param color An int containing indexed colour information.
     * @param pixels An int containing number of pixels needed.
     * @param pixLen The step between filled indices.
     * @return An int array containing the line fill.
     */
    public static final int[] cachedLineFills(int color, int pixels, int pixLen) {
        int x;
        int i;
        if (lineFillCache == null) {
            lineFillCache = new ObjectList("jiUtilLineFills");
        }
        // Negative counts are clamped, giving an empty array.
        pixels = Math.max(pixels, 0);
        x = pixLen;
        String key = "" + color;
        // The cache key is the colour alone, so an array filled with one pixLen is returned
        // unchanged for a later call with another step. The array is shared by all callers and may
        // be longer than pixels. With color 7, pixels 6 and pixLen 2, a new array is
        // {7,0,7,0,7,0}.
        int[] lineFill = (int[]) lineFillCache.get(key);
        try {
            // Create the array on demand if it does not already exist in the cache.
            if (lineFill == null) {
                lineFill = new int[pixels];
                for (i = 0; i < pixels; i += x) {
                    lineFill[i] = color;
                }
                lineFillCache.put(key, lineFill);
            } else if (lineFill.length < pixels) {
                lineFillCache.remove(key);
                lineFill = new int[pixels];
                for (i = 0; i < pixels; i += x) {
                    lineFill[i] = color;
                }
                lineFillCache.put(key, lineFill);
            }
        } catch (java.lang.Exception ex) {
        }
        return lineFill;
    }

    /**
     * Get the enabled flag setting
     */
    public static final boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Set the enabled flag setting
     */
    public static final void setEnabledFlag(boolean enab) {
        enabledFlag = enab;
    }

    /**
     * Normalize a "virtual" path for naming purposes.
     */
    public static final String normalizeVirtualPath(String path) {
        if (isBlank(path)) {
            return path;
        } else if (path.startsWith("V!RF")) {
            return "MEM";
        }

        return path;
    }

    public static final String[] readTextContent(String filename, AnnotationHost annotationHost, String encoding,
            String password, boolean hasGzipHeader, boolean trace) throws java.lang.Exception {
        byte[] buf = null;
        try {
            // Use as content the string remaining after the virtual file reference flag.
            if (filename.startsWith("V!RF")) {
                // For a "V!RF" name, the rest of the name is the content itself. It is encoded
                // with encoding, or with the platform default when encoding is null.
                filename = filename.substring("V!RF".length());
                if (encoding != null) {
                    buf = filename.getBytes(encoding);
                } else {
                    buf = filename.getBytes();
                }
            } else // Read the physical file from the file system.
            {
                FileHandle fh0 = null;
                SourceInputStream isr = null;
                CodecStream instream = null;
                try {
                    fh0 = new FileHandle(filename, false, false, 0, password);
                    isr = new SourceInputStream(fh0);
                    instream = new CodecStream(isr);

                    // If the stream is not raw, take its format name as the encoding and skip its header.
                    CodecStream.Format dataEncoding = instream.getFormat();
                    if (dataEncoding != CodecStream.Format.RAW) {
                        // For a stream that is not raw, its format name replaces the encoding
                        // argument, and its header is skipped before reading.
                        encoding = instream.getFormat().getName();
                        instream.skipHeader();
                    }
                    buf = new byte[instream.available()];
                    instream.read(buf);
                } finally {
                    // Only the outermost wrapper that was created is closed.
                    if (instream != null) {
                        instream.close();
                    } else if (isr != null) {
                        isr.close();
                    } else if (fh0 != null) {
                        fh0.close();
                    }
                }
                // Gzip decompression applies only to files read from disk, and only after the raw
                // read.
                if (hasGzipHeader) {
                    buf = valritor.zip.GzipCodec.decompress(buf, null);
                }
            }

            return decodeLines(buf, annotationHost, encoding, filename, password, trace);
        } catch (java.lang.Exception ex) {
            // Any failure, including a null filename, prints the trace and returns null.
            ex.printStackTrace();
            return null;
        }
    }

    public static final String[] splitLines(String content, String encoding) throws java.lang.Exception {
        Vector vec = new Vector();
        String s1 = "";
        int count = 0;
        StringReader car = new StringReader(content);
        BufferedReader br = new BufferedReader(car);
        try {
            String s;
            for (s = br.readLine(); s != null; s = br.readLine()) {
                if (s != null) {
                    count++;
                    vec.addElement(s);
                }
            }
        } // try
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ioe) {
            }

        } // finally

        // Drop lines that are blank after trimming.
        if (vec.size() > 0) {
            String cont;
            Vector vector = new Vector();
            for (int i = 0; i < vec.size(); i++) {
                s1 = (String) vec.elementAt(i);
                cont = trimNewlines(trim(s1));
                if (!isBlank(cont)) {
                    vector.addElement(s1);
                }
            }
            vec = vector;
        }

        String res[] = null;
        // When no non-blank lines remain, the result is null, not an empty array.
        if (vec.size() > 0) {
            res = new String[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                String cont = (String) vec.elementAt(i);
                cont = trim(cont);
                cont = trimNewlines(cont);
                // Do not translate
                if (!isBlank(cont)) {
                    // Lines starting with "//" and lines starting with "<" become "" rather than
                    // being removed, so the array keeps one slot per non-blank line. For example,
                    // "a\n\n// x\n<b>\n c " gives {"a", "", "", "c"}.
                    if (cont.startsWith("//")) {
                        res[i] = "";
                    } else if (cont.startsWith("<")) {
                        res[i] = "";
                    } else {
                        res[i] = cont;
                    }
                }
            }
        }
        return res;
    }

}
