/*
 * Drives one annotation at a time on a DocumentViewer host. dispatchLaunch compares the current
 * source with the last one, and checks the settings and the text, to decide whether a job should
 * run. applyOptions sets whether the document shows its text-entry form. launch then either
 * renders at once on the caller's thread for commands or hands the same arguments to a background
 * LoggingThread. render resolves colours and fonts, caches the parameters so restart can replay
 * them, and either adds the annotation to the document or lets the host start interactive
 * placement. resolvePoint is called first so that source holds the value that dispatchLaunch
 * compares against lastSource.
 */
package app.document;

import java.awt.Color;
import java.awt.Point;
import java.util.Locale;

import app.annotate.AnnotationParser;
import app.annotate.AnnotationSettings;
import app.awt.LoggingThread;
import app.font.FontFactory;
import app.font.FontSpec;
import app.util.AnnotationNames;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.Tagged;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * class to handle a current annotation job
 */
public class AnnotationJob implements Tagged {
    /**
     * Twenty lower-case annotation keywords kept in a fixed order.
     */
    public final static String[] ANNOTATION_TYPES = {"annarrow", "annline", "anntext", "anntext2",
        "annnote", "annhighlight", "annhyperlink", "annhighlightpoly", "annrectangle",
        "annsquare", "annredact", "annredactpoly", "annpoly", "annpolyopen",
        "annoval", "anncircle", "annfreehand", "annstamp", "annruler", "annangle"};

    /**
     * source is set by resolvePoint. lastSource records the source of the last job that actually
     * ran, and clearFields empties it so the next dispatch counts as a new source.
     */
    String source = "", lastSource = "";
    DocumentViewer host = null;
    String docName = null;

    /**
     * Cache of the last rendered annotation, filled near the end of render and replayed by
     * restart; annType -1 means nothing is cached.
     */
    int annType = -1;
    Color fillColor = null, borderColor = null;
    Point location = null;
    int flags = 0;
    FontSpec font = null;
    int fontSize = -1;
    String label = null, note = null, summary = null, text = null;

    AnnotationSettings annotation = null;

    /**
     * Background thread of the current non-command job; its runnable sets this back to null when
     * it ends.
     */
    LoggingThread worker = null;

    public AnnotationJob(DocumentViewer host, String docName) {
        this.host = host;
        this.docName = docName;
    }

    public final void detach() {
        host = null;
    }

    public final void reset() {
        resetState(true);
    }

    /**
     * Clears the cache and, when asked, the document's annotation state; any exception, such as
     * one from a host set to null by detach, is caught and ignored.
     */
    public final void resetState(boolean setHostFree) {
        try {
            clearFields();

            if (setHostFree && host.document != null) {
                host.document.resetAnnotationState();
            }
        } catch (Exception e) {
        }
    }

    private final void clearFields() {
        annType = -1;
        text = null;
        fillColor = null;
        borderColor = null;
        location = null;
        flags = 0;
        font = null;
        fontSize = -1;
        label = null;
        note = null;
        summary = null;
        annotation = null;
        lastSource = "";
    }

    /**
     * Stores source for the following dispatchLaunch and returns p, or the point the host locates
     * for that source when p is null.
     */
    public final Point resolvePoint(String source, Point p) {

        this.source = source;

        if (p == null)
            p = host.locate(this.source);

        return p;
    }

    public final void start(int type, Color fillColor, Color borderColor, Point location,
    int flags, String label, String note, String summary, AnnotationSettings annotation) {

        dispatchLaunch(type, fillColor, borderColor, location, true, flags, 0, null, -1, label,
        note, summary, annotation, null, false);
    }

    /**
     * The launch call passes readFlags as launch's flags and this method's flags as keyFlags, so
     * start always renders with flags 0.
     */
    public final void dispatchLaunch(int type, Color fillColor, Color borderColor, Point location,
    boolean isCommand, int flags, int readFlags, FontSpec fontSpec, int fontSize, String label,
    String note, String summary, AnnotationSettings annotation, String text, boolean locationSet) {

        // Any annotation in progress on the document is committed before the next one is
        // considered.
        host.document.commitAnnotation();

        boolean runJob = false;

        // check for follow on job using the same source
        if (source.equals(lastSource)) {
            // For the same source, the job reruns only when the settings differ or the cached text
            // differs from the new text, and a set location then always suppresses the rerun. For
            // example, same source, equal settings, cached text null and locationSet false leave
            // runJob false.
            if (differs(this.annotation, annotation))
                runJob = true;
            if (this.text != null && !this.text.equals(text) && !locationSet)
                runJob = true;
            else if (locationSet)
                runJob = false;
        } else if (type > -1)
            runJob = true;

        // clear down
        if (type > 0) {
            // Only types above 0 clear the previous job and register the new settings with the
            // document; type 0 can still run without this step.
            reset();
            host.document.commitAnnotation();

            host.document.addAnnotation(annotation);
        }

        // actually start
        if (runJob) {
            applyOptions(type, flags);

            // lastSource is updated before launch so that a repeated dispatch for this source is
            // judged against this job.
            lastSource = source;

            launch(type, fillColor, borderColor, location, isCommand, readFlags, fontSpec,
            fontSize, label, note, summary, annotation, text, flags, locationSet);

        } else {
            // When no job runs, the cache is dropped and the document's text entry is hidden.
            clearFields();

            host.document.setShowText(false);
        }
    }

    private void applyOptions(int type, int flags) {

        // set auto entry form
        boolean setEntry = true;
        // With the type-15 skip option set, type 15 leaves the text-entry state untouched.
        if (ConfigStore.getBoolean(DocumentFlags.SKIP_ENTRY_FOR_TYPE_15, docName))
            setEntry = (type != 15);

        if (setEntry) {

            // Simple mode only ever switches the entry form on. That needs flag bit 4 or 8 or the
            // host's auto-entry option, and then only if batch text is configured.
            if (!ConfigStore.getBoolean(DocumentFlags.DETAILED_ENTRY_MODE, docName)) {
                if ((flags & 8) > 0 || (flags & 4) > 0 || host.isOptionSet(DocumentFlags.AUTO_ENTRY))
                    if (ConfigStore.getBoolean(DocumentFlags.SHOW_TEXT_FOR_BATCH, docName))
                        host.document.setShowText(true);
            } else {

                boolean showText = false;
                // Detailed mode always sets the form explicitly. Bit 0x10 with auto entry shows
                // it, bit 4 or 8 follows the batch-text option, flags 0 with auto entry shows it,
                // and anything else hides it. Example: flags 0x14 with auto entry shows it through
                // the first branch.
                if ((flags & 0x10) > 0 && host.isOptionSet(DocumentFlags.AUTO_ENTRY))
                    showText = true;
                else if ((flags & 8) > 0 || (flags & 4) > 0)
                    showText = ConfigStore.getBoolean(DocumentFlags.SHOW_TEXT_FOR_BATCH, docName);
                else if (flags == 0 && host.isOptionSet(DocumentFlags.AUTO_ENTRY))
                    showText = true;

                host.document.setShowText(showText);
            }
        }
    }

    /**
     * Null-safe inequality: two nulls are equal, one null differs, and otherwise
     * AnnotationSettings.equals decides.
     */
    private boolean differs(AnnotationSettings a, AnnotationSettings b) {
        if (a == null && b != null)
            return true;
        else if (b == null && a != null)
            return true;
        else if (b == null && a == null)
            return false;

        return !b.equals(a);
    }

    private final void launch(int type, Color fillColor, Color borderColor, Point location,
    boolean isCommand, int flags, FontSpec fontSpec, int fontSize, String label,
    String note, String summary, AnnotationSettings annotation, String text, int keyFlags, boolean locationSet) {

        // Nothing is started when the host reports the same document.
        if (!host.isSameDocument()) {

            // Commands render synchronously. Other jobs first wait for the previous worker, within
            // waitForWorker's limit, before a new background render starts.
            if (isCommand) {
                render(type, fillColor, borderColor, location, flags, fontSpec, fontSize,
                label, note, summary, annotation, text, keyFlags, locationSet);
            } else {
                waitForWorker();

                worker = new LoggingThread(docName, new AnnotationRunnable(type, fillColor,
                borderColor, location, flags, fontSpec, fontSize, label, note, summary, annotation, text));

                worker.start();
            }
        }
    }

    /**
     * Re-adds the cached settings to the document and replays the cached annotation on a
     * background thread. It does nothing until render has cached a type, and it prints any
     * exception.
     */
    public final void restart() {
        try {
            if (annType >= 0) {
                waitForWorker();

                host.document.addAnnotation(annotation);

                worker = new LoggingThread(docName, new AnnotationRunnable(annType, fillColor,
                borderColor, location, flags, font, fontSize, label, note, summary, annotation, text));

                worker.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the worker up to 3000 times, sleeping through StringUtil between checks, and returns
     * early once the thread has ended. After the last poll it returns even if the worker is still
     * alive.
     */
    public final void waitForWorker() {
        try {
            if (worker != null) {
                int waitTime = 30 * 100;
                while (waitTime > 0 && worker.isAlive()) {
                    StringUtil.sleepWithLog(10, 5, docName);
                    waitTime--;
                }
            }
        } catch (Exception e) {
        }
    }

    private final void render(int type, Color fillColor, Color borderColor, Point point,
    int flags, FontSpec fontSpec, int fontSize, String label, String note,
    String summary, AnnotationSettings settings, String text, int keyFlags, boolean locationSet) {

        boolean success = false;

        // All four host conditions must hold; otherwise success stays false and the failure path
        // below resets the job and notifies the host.
        if (host.document != null && !host.isSameDocument() && host.isActive() && host.document.isEditable()) {

            host.setState(false);

            boolean fillColorSet = false, borderColorSet = false;

            // colours set on the annotation settings take precedence
            if (settings != null) {
                // Colour precedence is settings colours first, then the first colour key found in
                // the text, then the default for the annotation type keyword. A colour fixed at an
                // earlier stage is not overwritten.
                if (settings.fillColor != null) {
                    fillColor = settings.fillColor;
                    fillColorSet = true;
                }
                if (settings.borderColor != null) {
                    borderColor = settings.borderColor;
                    borderColorSet = true;
                }
            }

            // colours matched against the text
            if (text != null) {
                if (!fillColorSet && host.fillColors != null) {
                    String key;
                    for (int ii = 0; ii < host.fillColors.getCount(); ii++) {
                        key = (String) host.fillColors.getKey(ii);

                        // Case-insensitive substring match in the map's key order; for example,
                        // key "Urgent" matches the text "mark as urgent" and stops the loop.
                        if (text.toLowerCase().indexOf(key.toLowerCase()) >= 0) {
                            fillColor = (Color) host.fillColors.getValue(key);
                            if (fillColor != null && DocumentFlags.isEnabled(docName, DocumentFlags.CONVERT_COLORS))
                                fillColor = GeneralUtil.convertColor(fillColor);
                            fillColorSet = true;
                            break;
                        }
                    }
                }

                if (!borderColorSet && host.borderColors != null) {
                    String key;
                    for (int ii = 0; ii < host.borderColors.getCount(); ii++) {
                        key = (String) host.borderColors.getKey(ii);

                        if (text.toLowerCase().indexOf(key.toLowerCase()) >= 0) {
                            borderColor = (Color) host.borderColors.getValue(key);
                            if (borderColor != null && DocumentFlags.isEnabled(docName, DocumentFlags.CONVERT_COLORS))
                                borderColor = GeneralUtil.convertColor(borderColor);
                            borderColorSet = true;
                            break;
                        }
                    }
                }
            }

            // defaults by annotation type
            String annType = AnnotationNames.toAnnotationType(source, docName, false);

            // The local annType string shadows the int field. When the source maps to no
            // annotation name, the keyword for the numeric type is used instead, lower-cased with
            // the English locale so map lookups do not depend on the default locale.
            if (annType == null) {
                annType = AnnotationParser.typeKeyword(type);
            }

            if (annType != null) {
                annType = annType.toLowerCase(Locale.ENGLISH);

                if (!fillColorSet && host.fillColors != null) {
                    Color c = (Color) host.fillColors.getValue(annType);
                    if (c != null)
                        fillColor = c;
                }

                if (!borderColorSet && host.borderColors != null) {
                    Color c = (Color) host.borderColors.getValue(annType);
                    if (c != null)
                        borderColor = c;
                }

            }

            // The caller's font size is kept before defaults are resolved, so the cache below
            // stores the unresolved values and a replay resolves the defaults again.
            int initialSize = fontSize;
            FontSpec fs = fontSpec;

            if (fs == null) {
                fs = FontFactory.getFont(host.getFontSettings(), host.isRotated());
            }

            // -1 means no explicit size, so the host's default for its font settings and rotation
            // is used.
            if (fontSize == -1)
                fontSize = FontFactory.getFontSize(host.getFontSettings(), host.isRotated());

            // add user options
            if (settings != null) {
                // The resolved colours are written back into the caller's settings object, and
                // that object's own font and size, when given, win over the resolved ones.
                settings.fillColor = fillColor;
                settings.borderColor = borderColor;

                if (settings.font != null)
                    fs = settings.font;

                if (settings.fontSize != -1)
                    fontSize = settings.fontSize;
            }

            // cache as last annotation
            this.annType = type;
            this.text = text;
            this.location = point;
            this.flags = flags;
            // font and fontSize cache the caller's arguments, not fs and the resolved size.
            this.font = fontSpec;
            this.fontSize = initialSize;
            this.label = label;
            this.note = note;
            this.summary = summary;
            this.fillColor = fillColor;
            this.borderColor = borderColor;
            if (settings != null)
                this.annotation = settings.copy();

            // Type 9 without text hands placement at the point to the host instead of adding a
            // text annotation, and the cache is cleared so restart will not replay it.
            if (type == 9) {

                if (text == null) {

                    clearFields();

                    host.startAt(point, keyFlags);
                    success = true;
                } else
                    success = host.document.addTextAnnotation(type, fillColor, borderColor, text,
                    fs, fontSize, flags, label, note, summary, settings);

            } else if (type == 11) {

                // Type 11 starts an interactive polygon only when a location was set and there is
                // no text; otherwise it is added with no text and flags 0.
                if (locationSet && text == null) {

                    clearFields();

                    host.startPolygonAt(point, keyFlags);
                    success = true;
                } else {
                    if (host.getFitToWindow()) {
                        if (host.overlay == null)
                            host.createOverlay();
                    }

                    success = host.document.addTextAnnotation(type, fillColor, borderColor, null, fs, fontSize, 0, label, note, summary, settings);
                }

            } else {
                // In fit-to-window mode an overlay is created, if the host has none, before the
                // annotation is added.
                if (host.getFitToWindow()) {
                    if (host.overlay == null)
                        host.createOverlay();
                }

                success = host.document.addTextAnnotation(type, fillColor, borderColor, text, fs, fontSize, 0, label, note, summary, settings);
            }
        }

        // Any failure, including unmet host conditions, resets the job and its document state and
        // tells the host.
        if (!success) {
            if (jiLogManager.isTrace(12))
                jiLogManager.logText(docName, "Failure starting " + type);

            reset();

            host.onAnnotationFailure();
        }
    }

    /**
     * Holds one job's arguments for the worker thread. run renders with keyFlags 0 and locationSet
     * false, so type 11 is always added rather than started interactively.
     */
    class AnnotationRunnable implements Runnable {
        int type = -1;
        Color fill = null, border = null;
        Point loc = null;
        int flags = 0;
        int fontSize = -1;
        FontSpec font = null;
        String label = null, note = null, summary = null;
        AnnotationSettings settings = null;
        String text;

        public AnnotationRunnable(int type, Color fill, Color border,
        Point loc, int flags, FontSpec font, int fontSize, String label,
        String note, String summary, AnnotationSettings settings, String text) {
            this.type = type;
            this.fill = fill;
            this.border = border;
            this.loc = loc;
            this.flags = flags;
            this.font = font;
            this.fontSize = fontSize;
            this.label = label;
            this.note = note;
            this.summary = summary;
            this.settings = settings;
            this.text = text;
        }

        public void run() {
            try {
                // Exceptions from render end the thread quietly, and the finally block still
                // clears worker.
                render(type, fill, border, loc, flags, font, fontSize, label, note, summary, settings, text, 0, false);
            } catch (Exception e) {
                return;
            } finally {
                worker = null;
            }
        }
    }

    /**
     * Empty after a reset or before any job has run.
     */
    public String getLastSource() {
        return lastSource;
    }

}
