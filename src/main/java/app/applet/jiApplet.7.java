package app.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.StringTokenizer;
import ji.adjustment.AdjustmentModel;
import app.awt.LoggingThread;
import app.document.DocEvent;
import app.document.DocumentFlags;
import app.document.DocumentViewer;
import ji.ext.jiQuickStart;
import app.graphic.MessagePanel;
import ji.fileio.DocumentStore;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.ReflectiveInvoker;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
    private final int noIndex = -1;
    private DocumentViewer document = null;
    private String baseFilename = null;
    private String title = null;
    private String[] names = null;
    private String[] extraParams = null;
    private String[] docThumbParams = null;
    private String[] backParams = null;
    private String backgroundImagePage = null;
    private String[] altNames = null;
    private String[] annotationTypes = null;
    private String[] pageLabelColorParams = null;
    private String[] errorCodes = null;
    private String[] docThumbLabelParams = null;
    private String[] thumbLabelColorParams = null;
    private String[] docThumbLabelColorParams = null;
    private String hideAnnotationToolbar = null;
    private String defaultRotateDoc = null;
    private String zoom100Options = null;
    private String docsHome = null;
    private String quickstartURL = null;
    private boolean closed = false;
    private String edition = null;
    private String annotateEdit = null;
    private String annotationSave = null;
    private String annotationSaveServlet = null;
    private String annotationSavePost = null;
    private String annotationPostPrefix = null;
    ExitButton exitButton = null;
    MessagePanel appletMessage = null;
    private boolean opening = false;
    private boolean traceEnabled = false;
    private String overlayAdjustmentX = null;
    private String overlayAdjustmentY = null;
    private String overlayAdjustmentUnits = null;
    private String overlayAdjustmentStep = null;
    private String overlayRotationAdjustment = null;
    private String overlayBackgroundAdjustmentX = null;
    private String overlayBackgroundAdjustmentY = null;
    private String overlayBackgroundRotationAdjustment = null;
    private String overlayBackgroundAdjustmentUnits = null;
    private String overlayBackgroundAdjustmentStep = null;
    private String overlayRotationOriginX = null;
    private String overlayRotationOriginY = null;
    private String overlayBackgroundRotationOriginX = null;
    private String overlayBackgroundRotationOriginY = null;
    private String overlayRotationDegrees = null;
    private String overlayBackgroundRotationDegrees = null;
    private String overlayRotationUnits = null;
    private String overlayBackgroundRotationUnits = null;
    private String overlayRotationCentre = null;
    private String overlayBackgroundRotationCentre = null;
    private String imageAdjustmentPermissions = null;
    private String[] overlayAdjustmentXList;
    private String[] overlayAdjustmentYList;
    private String[] overlayBackgroundAdjustmentXList;
    private String[] overlayBackgroundAdjustmentYList;
    private String[] overlayRotationAdjustmentList;
    private String[] overlayBackgroundRotationAdjustmentList;
    private String[] overlayRotationOriginXList;
    private String[] overlayRotationOriginYList;
    private String[] overlayBackgroundRotationOriginXList;
    private String[] extraArgs;
    private String[] extraNames;
    private String[] extraNamesC;
    private String[] overlayRotationCentreList;
    private String[] overlayBackgroundRotationCentreList;
    private String[] errorList;
    private String[] overlayBackgroundRotationUnitsList;
    private String[] overlayAdjustmentUnitsList;
    private String[] overlayBackgroundAdjustmentUnitsList;
    private String[] overlayAdjustmentStepList;
    private String[] overlayBackgroundAdjustmentStepList;
    private static boolean verboseLogging = false;
    private jiQuickStart quickStart = null;
    String logName = null;

    /**
     * This does nothing once the applet is closed. It focuses the viewer only when script is ready
     * and a viewer exists. In every other case it calls the superclass requestFocus directly,
     * skipping any override in this class.
     */
    final class FocusRequester implements Runnable {
    	public void run() {
            if (closed) return;
            if (isScriptReady()) {
                if (document != null)
                    document.requestFocus();
                else
                    jiApplet.super.requestFocus();
            } else
                jiApplet.super.requestFocus();
        }

    }

    public interface DocumentListener {
    	public void enqueue(DocEvent de);

    }

    private class StringHolder {
        String value = null;
    }

    /**
     * The ninth constructor argument is always false. All other arguments pass through unchanged.
     */
    private static DocumentViewer createViewer(boolean allowAnnotations, Applet parent, jiApplet owner, DocumentStore parentStore,
            String docName, DocumentViewer parentViewer, String docsHome, String annotationVersion, boolean errorHandling) {
        return new DocumentViewer(allowAnnotations, parent, owner, parentStore, docName, parentViewer, docsHome, annotationVersion, false,
                errorHandling);
    }

    /**
     * A blank message removes the panel but keeps it for reuse. The panel is created on the first
     * call and never replaced. The panel is centred without clamping, so a message wider or taller
     * than the applet gets a negative origin.
     */
    public void setAppletMessage(String message, int priority) {
        if (this.appletMessage == null) {
            this.appletMessage = new MessagePanel(true, getBackground(), logName, true, false, true);
        }
        if (GeneralUtil.isBlank(message)) {
            remove(this.appletMessage);
        } else {
            // A negative priority resets the priority to 0 and clears the panel state. Zero or
            // higher sets the priority and keeps the state.
            if (priority > -1) {
                this.appletMessage.setPriority(priority);
            } else {
                this.appletMessage.setPriority(0);
                this.appletMessage.resetState();
            }
            // The message is set before its width and height are read below, so that the size
            // reflects this text.
            this.appletMessage.setMessage(message, getGraphics());
            // The panel is added only when it is not already a child, so repeated calls do not add
            // it again.
            if (this.appletMessage.getParent() != this) {
                add(this.appletMessage);
            }
            Dimension pageSize = getSize();
            Dimension minSize = this.appletMessage.getSize();
            int w = this.appletMessage.getMessageWidth();
            int h = this.appletMessage.getMessageHeight();
            // A positive width or height from the panel's current size acts as a lower bound on
            // the measured size.
            if (minSize != null) {
                if (minSize.width > 0) w = Math.max(minSize.width, w);
                if (minSize.height > 0) h = Math.max(minSize.height, h);
            }
            Rectangle pageRect = new Rectangle(0, 0, pageSize.width, pageSize.height);
            // Example: an 800x600 applet and a 300x100 message give an origin of (250, 250).
            int sx = pageRect.x + ((pageRect.width - w) / 2);
            int sy = pageRect.y + ((pageRect.height - h) / 2);
            this.appletMessage.setBounds(sx, sy, w, h);
            this.appletMessage.repaint();
        }

    }

    /**
     * Swing is reached only through reflection, and only when print support is reported. "system"
     * selects the system look and feel, "default" selects the cross-platform one, and any other
     * value is matched against installed look-and-feel names. No match leaves the look and feel
     * unchanged. A null request throws inside the try and is logged.
     */
    private void applyLookAndFeel(String requestedLF) {
        if (PlatformInfo.isPrintSupportedCached()) {
            try {
                Class uiManager = Class.forName("javax.swing.UIManager");
                ReflectiveInvoker uiManagerWrapper = new ReflectiveInvoker(this.logName);
                uiManagerWrapper.loadMethods(uiManager);
                if (jiLogManager.isTrace(11)) {
                    Object oLAF = uiManagerWrapper.invokeNoArgsByName("getLookAndFeel");
                    jiLogManager.logText(this.logName, "Initial Look And Feel:" + oLAF.toString());
                }
                // Both sides of the name comparison are lowercased, so the match ignores case.
                requestedLF = requestedLF.toLowerCase();
                String laf = null;
                if (requestedLF.equals("system")) {
                    laf = (String) uiManagerWrapper.invokeNoArgsByName("getSystemLookAndFeelClassName");
                } else if (!requestedLF.equals("default")) {
                    Object[] installed = (Object[]) uiManagerWrapper.invokeNoArgsByName("getInstalledLookAndFeels");
                    for (int i = 0; i < installed.length; i++) {
                        ReflectiveInvoker theLaF = new ReflectiveInvoker(installed[i], this.logName);
                        String lafName = (String) theLaF.invokeNoArgsByName("getName");
                        lafName = lafName.toLowerCase();
                        if (lafName.equals(requestedLF)) {
                            laf = (String) theLaF.invokeNoArgsByName("getClassName");
                            // The first installed look and feel whose name matches wins.
                            break;
                        }
                    }
                } else {
                    laf = (String) uiManagerWrapper.invokeNoArgsByName("getCrossPlatformLookAndFeelClassName");
                }
                if (laf != null) {
                    uiManagerWrapper.invokeWithArgument(
                            uiManagerWrapper.findMethodByTypeNames("setLookAndFeel", new String[]{"java.lang.String"}), laf);
                    if (jiLogManager.isTrace(11)) {
                        jiLogManager.logText(this.logName, "Look and Feel set to: " + laf);
                    }
                } else if (jiLogManager.isTrace(11)) {
                    jiLogManager.logText(this.logName, "Could not find requested Look and Feel so left as default.");
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                // getMessage() may return null, so the exception's toString() is logged instead.
                if (msg == null) msg = e.toString();
                jiLogManager.logText(this.logName, "Could not set the system Look and Feel: " + msg);
                jiLogManager.handleException(this.logName, e);
            }
        }
    }

    /**
     * Each colour array lines up by index with its parameter array, and an absent parameter array
     * passes null. this.document must already exist. The extra label colours are set only when the
     * labels or their colours were supplied.
     */
    private void applyColors() {
        Color[] pageLabelColor = null;
        Color[] thumbLabelColor = null;
        Color[] docThumbLabelColor = null;
        if (this.pageLabelColorParams != null) {
            pageLabelColor = new Color[this.pageLabelColorParams.length];
            for (int i = 0; i < this.pageLabelColorParams.length; i++) {
                pageLabelColor[i] = GeneralUtil.parseColor(this.pageLabelColorParams[i]);
            }
        }
        if (this.thumbLabelColorParams != null) {
            thumbLabelColor = new Color[this.thumbLabelColorParams.length];
            for (int i = 0; i < this.thumbLabelColorParams.length; i++) {
                thumbLabelColor[i] = GeneralUtil.parseColor(this.thumbLabelColorParams[i]);
            }
        }
        if (this.docThumbLabelColorParams != null) {
            docThumbLabelColor = new Color[this.docThumbLabelColorParams.length];
            for (int i = 0; i < this.docThumbLabelColorParams.length; i++) {
                docThumbLabelColor[i] = GeneralUtil.parseColor(this.docThumbLabelColorParams[i]);
            }
        }
        this.document.setLabelColors(this.annotationTypes, pageLabelColor, this.errorCodes, thumbLabelColor);
        if (this.docThumbLabelParams != null || docThumbLabelColor != null) {
            this.document.setExtraLabelColors(this.docThumbLabelParams,docThumbLabelColor);
        }
    }

    /**
     * Only one annotation save target is applied. The post URL wins over the plain save URL, which
     * wins over the servlet URL. Each is resolved against theBase.
     */
    private final void configureDocument(URL theBase, DocumentViewer theDocument) {
        if (this.annotationPostPrefix != null) {
            theDocument.setAnnotationPostPrefix(this.annotationPostPrefix);
        }
        if (this.annotationSavePost != null) {
            Object postURL = GeneralUtil.getUrlObject(theBase, this.annotationSavePost, this.logName);
            theDocument.setAnnotationSaveTarget(postURL.toString(), "post");
        } else if (this.annotationSave != null) {
            Object saveURL = GeneralUtil.getUrlObject(theBase, this.annotationSave, this.logName);

            theDocument.setAnnotationSaveUrl(saveURL.toString());
        } else if (this.annotationSaveServlet != null) {
            Object servletURL = GeneralUtil.getUrlObject(theBase, this.annotationSaveServlet, this.logName);
            theDocument.setAnnotationSaveTarget(servletURL.toString(), "servlet");
        }
        // The initial options are applied only when the property is non-blank.
        if (!GeneralUtil.isBlank(theDocument.getProperty(DocumentFlags.INITIAL_OPTIONS))) {
            theDocument.applyOptions(theDocument.getProperty(DocumentFlags.INITIAL_OPTIONS), true);
        }
        // annotateEdit only decides whether this step runs. The value applied is read from the
        // viewer's ANNOTATE_EDIT property.
        if (this.annotateEdit != null) {
            if(theDocument != null) {
                theDocument.applyAnnotateEdit(theDocument.getProperty(DocumentFlags.ANNOTATE_EDIT), false, false);
            }
        }
        // A true value also clears the stored SHOW_ANNOTATION_TOOLBAR setting. A false value
        // leaves that setting alone but is still passed to the viewer.
        if (hideAnnotationToolbar != null) {
            if (parseBooleanParam(hideAnnotationToolbar)) {
                ConfigStore.setBoolean(DocumentFlags.SHOW_ANNOTATION_TOOLBAR, false, logName);
            }
            theDocument.setHideAnnotationToolbar(parseBooleanParam(hideAnnotationToolbar));
        }
        // The toolbar is rebuilt only when DEFAULT_TOOLBAR is off.
        if (!ConfigStore.getBoolean(DocumentFlags.DEFAULT_TOOLBAR, logName)) {
            this.document.updateToolbar(true);
        }
    }

    /**
     * This is called from script. The property is stored and then the toolbar is rebuilt so the
     * change shows at once. If script or the viewer is not ready, the call does nothing and is
     * logged only at trace level 31.
     */
    public void setAnnotationHideButtons(String hideButtons) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ")");
        if (isScriptReady()) {
            if (this.document != null) {
                this.document.setProperty(DocumentFlags.ANNOTATION_HIDE_BUTTONS, hideButtons);
                this.document.updateToolbar(true);
            } else if (jiLogManager.isTrace(31)) {
                jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ") failed - viewer not ready");
            }
        } else if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ") failed - JS not ready");
        }
    }

    /**
     * The value goes into the viewer's context flag rather than a document property. The call is
     * silent when script or the viewer is not ready.
     */
    public void setAnnotationHideContextButtons(String hideContextButtons) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideContextButtons(" + hideContextButtons + ")");
        if (isScriptReady()) {
            if (this.document != null) {
                DocumentFlags.ANNOTATION_HIDE_CONTEXT_BUTTONS.setValue(hideContextButtons, this.document.getContext());
                this.document.updateToolbar(true);
            }
        }
    }

    public void setAnnotationHideContextButtonsIds(String hideContextButtonsIds) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideContextButtonsIds(" + hideContextButtonsIds + ")");
        if (isScriptReady()) {
            if (this.document != null) {
                DocumentFlags.ANNOTATION_HIDE_CONTEXT_BUTTONS_IDS.setValue(hideContextButtonsIds, this.document.getContext());
                this.document.updateToolbar(true);
            }
        }
    }

    /**
     * The cookies are stored as a new String instance. A null argument throws when script and the
     * viewer are ready.
     */
    public void setDocumentCookies(String cookies) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ")");
        if (isScriptReady()) {
            if (this.document != null) {
                this.document.setProperty(DocumentFlags.DOCUMENT_COOKIES, new String(cookies));
            } else if (jiLogManager.isTrace(31)) {
                jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ") failed - image not ready");
            }
        } else if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ") failed - JS not ready");
        }
    }

    /**
     * Each setting takes its single-value field first and falls back to its list field. With
     * neither set, the array is empty, never null. can is the length of the longest array, so the
     * arrays passed on may differ in length. For example, a single X value and a Y list of three
     * entries give can = 3 with an xAdjustments array of length 1.
     */
    private void applyOverlayAdjustments(DocumentViewer theDocument) {
        int can = 0;
        int[] xAdjustments = null;
        if (this.overlayBackgroundAdjustmentX != null) {
            xAdjustments = new int[1];
            xAdjustments[0] = parseIntParam(this.overlayBackgroundAdjustmentX);
        } else if (this.overlayBackgroundAdjustmentXList != null) {
            xAdjustments = new int[this.overlayBackgroundAdjustmentXList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentXList.length; i++) {
                xAdjustments[i] = parseIntParam(this.overlayBackgroundAdjustmentXList[i]);
            }
        } else {
            xAdjustments = new int[0];
        }
        can = xAdjustments.length;
        int[] yAdjustments = null;
        if (this.overlayBackgroundAdjustmentY != null) {
            yAdjustments = new int[1];
            yAdjustments[0] = parseIntParam(this.overlayBackgroundAdjustmentY);
        } else if (this.overlayBackgroundAdjustmentYList != null) {
            yAdjustments = new int[this.overlayBackgroundAdjustmentYList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentYList.length; i++) {
                yAdjustments[i] = parseIntParam(this.overlayBackgroundAdjustmentYList[i]);
            }
        } else {
            yAdjustments = new int[0];
        }
        can = Math.max(can, yAdjustments.length);
        double[] rotations = null;
        if (this.overlayBackgroundRotationAdjustment != null) {
            rotations = new double[1];
            rotations[0] = parseDoubleParam(this.overlayBackgroundRotationAdjustment);
        } else if (this.overlayBackgroundRotationAdjustmentList != null) {
            rotations = new double[this.overlayBackgroundRotationAdjustmentList.length];
            for (int i = 0; i < this.overlayBackgroundRotationAdjustmentList.length; i++) {
                rotations[i] = parseIntParam(this.overlayBackgroundRotationAdjustmentList[i]);
            }
        } else {
            rotations = new double[0];
        }
        can = Math.max(can, rotations.length);
        Point[] points = null;
        // One origin is built when either single coordinate is given. A coordinate that is not
        // given keeps whatever AdjustmentModel.x already holds.
        if (this.overlayBackgroundRotationOriginX != null || this.overlayBackgroundRotationOriginY != null) {
            points = new Point[1];
            points[0] = AdjustmentModel.x;
            if (this.overlayBackgroundRotationOriginX != null) {
                points[0].x = parseIntParam(this.overlayBackgroundRotationOriginX);
            }
            if (this.overlayBackgroundRotationOriginY != null) {
                points[0].y = parseIntParam(this.overlayBackgroundRotationOriginY);
            }
        } else {
            // In list form, overlayBackgroundRotationOriginXList supplies x and extraArgs supplies
            // y, paired by index. The array is as long as the longer of the two, so an index past
            // the end of one list keeps that coordinate from AdjustmentModel.x.
            if (this.overlayBackgroundRotationOriginXList != null || this.extraArgs != null) {
                int xCount = this.overlayBackgroundRotationOriginXList != null ? this.overlayBackgroundRotationOriginXList.length : 0;
                int yCount = this.extraArgs != null ? this.extraArgs.length : 0;
                int theLength = xCount > yCount ? xCount : yCount;
                points = new Point[theLength];
                for (int i = 0; i < theLength; i++) {
                    // each origin starts from a copy of the default origin
                    points[i] = new Point(AdjustmentModel.x);
                    if (this.overlayBackgroundRotationOriginXList != null && this.overlayBackgroundRotationOriginXList.length > i) {
                        points[i].x = parseIntParam(this.overlayBackgroundRotationOriginXList[i]);
                    }
                    if (this.extraArgs != null && this.extraArgs.length > i) {
                        points[i].y = parseIntParam(this.extraArgs[i]);
                    }
                }
            } else {
                points = new Point[0];
            }
        }
        can = Math.max(can, points.length);
        double[] degrees = null;
        if (this.overlayBackgroundRotationDegrees != null) {
            degrees = new double[1];
            degrees[0] = parseDoubleParam(this.overlayBackgroundRotationDegrees);
        } else if (this.extraNamesC != null) {
            degrees = new double[this.extraNamesC.length];
            for (int i = 0; i < this.extraNamesC.length; i++) {
                degrees[i] = parseDoubleParam(this.extraNamesC[i]);
            }
        } else {
            degrees = new double[0];
        }
        can = Math.max(can, degrees.length);
        int[] units = null;
        if (this.overlayBackgroundAdjustmentUnits != null) {
            units = new int[1];
            units[0] = parseIntParam(this.overlayBackgroundAdjustmentUnits);
        } else if (this.overlayBackgroundAdjustmentUnitsList != null) {
            units = new int[this.overlayBackgroundAdjustmentUnitsList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentUnitsList.length; i++) {
                units[i] = parseIntParam(this.overlayBackgroundAdjustmentUnitsList[i]);
            }
        } else {
            units = new int[0];
        }
        can = Math.max(can, units.length);
        int[] steps = null;
        if (this.overlayBackgroundAdjustmentStep != null) {
            steps = new int[1];
            steps[0] = parseIntParam(this.overlayBackgroundAdjustmentStep);
        } else if (this.overlayBackgroundAdjustmentStepList != null) {
            steps = new int[this.overlayBackgroundAdjustmentStepList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentStepList.length; i++) {
                steps[i] = parseIntParam(this.overlayBackgroundAdjustmentStepList[i]);
            }
        } else {
            steps = new int[0];
        }
        can = Math.max(can, steps.length);
        int[] rotUnits = null;
        if (this.overlayBackgroundRotationUnits != null) {
            rotUnits = new int[1];
            rotUnits[0] = parseIntParam(this.overlayBackgroundRotationUnits);
        } else if (this.overlayBackgroundRotationUnitsList != null) {
            rotUnits = new int[this.overlayBackgroundRotationUnitsList.length];
            for (int i = 0; i < this.overlayBackgroundRotationUnitsList.length; i++) {
                rotUnits[i] = parseIntParam(this.overlayBackgroundRotationUnitsList[i]);
            }
        } else {
            rotUnits = new int[0];
        }
        can = Math.max(can, rotUnits.length);
        boolean[] rotBits = null;
        if (this.overlayBackgroundRotationCentre != null) {
            rotBits = new boolean[1];
            rotBits[0] = parseBooleanParam(this.overlayBackgroundRotationCentre);
        } else if (this.overlayBackgroundRotationCentreList != null) {
            rotBits = new boolean[this.overlayBackgroundRotationCentreList.length];
            for (int i = 0; i < this.overlayBackgroundRotationCentreList.length; i++) {
                rotBits[i] = parseBooleanParam(this.overlayBackgroundRotationCentreList[i]);
            }
        } else {
            rotBits = new boolean[0];
        }
        can = Math.max(can, rotBits.length);
        // The argument order here is steps before units, the reverse of the order they are built
        // in above.
        theDocument.setOverlayAdjustments(can, xAdjustments, yAdjustments, rotations, points, degrees, steps, units, rotUnits, rotBits);
    }

    /**
     * This uses the same single-before-list scheme and the same can rule as
     * applyOverlayAdjustments, but reads the overlay* fields. Its degrees list comes from
     * extraNames and its rotation-unit list from errorList.
     */
    private void applyBackgroundAdjustments(DocumentViewer theDocument) {
        int can = 0;
        int[] xAdjustments = null;
        if (this.overlayAdjustmentX != null) {
            xAdjustments = new int[1];
            xAdjustments[0] = parseIntParam(this.overlayAdjustmentX);
        } else if (this.overlayAdjustmentXList != null) {
            xAdjustments = new int[this.overlayAdjustmentXList.length];
            for (int i = 0; i < this.overlayAdjustmentXList.length; i++) {
                xAdjustments[i] = parseIntParam(this.overlayAdjustmentXList[i]);
            }
        } else {
            xAdjustments = new int[0];
        }
        can = xAdjustments.length;
        int[] yAdjustments = null;
        if (this.overlayAdjustmentY != null) {
            yAdjustments = new int[1];
            yAdjustments[0] = parseIntParam(this.overlayAdjustmentY);
        } else if (this.overlayAdjustmentYList != null) {
            yAdjustments = new int[this.overlayAdjustmentYList.length];
            for (int i = 0; i < this.overlayAdjustmentYList.length; i++) {
                yAdjustments[i] = parseIntParam(this.overlayAdjustmentYList[i]);
            }
        } else {
            yAdjustments = new int[0];
        }
        can = Math.max(can, yAdjustments.length);
        double[] rotations = null;
        if (this.overlayRotationAdjustment != null) {
            rotations = new double[1];
            rotations[0] = parseDoubleParam(this.overlayRotationAdjustment);
        } else if (this.overlayRotationAdjustmentList != null) {
            rotations = new double[this.overlayRotationAdjustmentList.length];
            for (int i = 0; i < this.overlayRotationAdjustmentList.length; i++) {
                rotations[i] = parseIntParam(this.overlayRotationAdjustmentList[i]);
            }
        } else {
            rotations = new double[0];
        }
        can = Math.max(can, rotations.length);
        Point[] points = null;
        if (this.overlayRotationOriginX != null || this.overlayRotationOriginY != null) {
            points = new Point[1];
            points[0] = AdjustmentModel.x;
            if (this.overlayRotationOriginX != null) {
                points[0].x = parseIntParam(this.overlayRotationOriginX);
            }
            if (this.overlayRotationOriginY != null) {
                points[0].y = parseIntParam(this.overlayRotationOriginY);
            }
        } else {
            // The x and y lists are paired by index, and the array is as long as the longer list.
            // Example: three x entries and one y entry give three points, and only the first takes
            // its y from the list.
            if (this.overlayRotationOriginXList != null || this.overlayRotationOriginYList != null) {
                int xCount = this.overlayRotationOriginXList != null ? this.overlayRotationOriginXList.length : 0;
                int yCount = this.overlayRotationOriginYList != null ? this.overlayRotationOriginYList.length : 0;
                int theLength = xCount > yCount ? xCount : yCount;
                points = new Point[theLength];
                for (int i = 0; i < theLength; i++) {
                    // each origin starts from a copy of the default origin
                    points[i] = new Point(AdjustmentModel.x);
                    if (this.overlayRotationOriginXList != null && this.overlayRotationOriginXList.length > i) {
                        points[i].x = parseIntParam(this.overlayRotationOriginXList[i]);
                    }
                    if (this.overlayRotationOriginYList != null && this.overlayRotationOriginYList.length > i) {
                        points[i].y = parseIntParam(this.overlayRotationOriginYList[i]);
                    }
                }
            } else {
                points = new Point[0];
            }
        }
        can = Math.max(can, points.length);
        double[] degrees = null;
        if (this.overlayRotationDegrees != null) {
            degrees = new double[1];
            degrees[0] = parseDoubleParam(this.overlayRotationDegrees);
        } else if (this.extraNames != null) {
            degrees = new double[this.extraNames.length];
            for (int i = 0; i < this.extraNames.length; i++) {
                degrees[i] = parseDoubleParam(this.extraNames[i]);
            }
        } else {
            degrees = new double[0];
        }
        can = Math.max(can, degrees.length);
        int[] units = null;
        if (this.overlayAdjustmentUnits != null) {
            units = new int[1];
            units[0] = parseIntParam(this.overlayAdjustmentUnits);
        } else if (this.overlayAdjustmentUnitsList != null) {
            units = new int[this.overlayAdjustmentUnitsList.length];
            for (int i = 0; i < this.overlayAdjustmentUnitsList.length; i++) {
                units[i] = parseIntParam(this.overlayAdjustmentUnitsList[i]);
            }
        } else {
            units = new int[0];
        }
        can = Math.max(can, units.length);
        int[] steps = null;
        if (this.overlayAdjustmentStep != null) {
            steps = new int[1];
            steps[0] = parseIntParam(this.overlayAdjustmentStep);
        } else if (this.overlayAdjustmentStepList != null) {
            steps = new int[this.overlayAdjustmentStepList.length];
            for (int i = 0; i < this.overlayAdjustmentStepList.length; i++) {
                steps[i] = parseIntParam(this.overlayAdjustmentStepList[i]);
            }
        } else {
            steps = new int[0];
        }
        can = Math.max(can, steps.length);
        int[] rotUnits = null;
        if (this.overlayRotationUnits != null) {
            rotUnits = new int[1];
            rotUnits[0] = parseIntParam(this.overlayRotationUnits);
        } else if (this.errorList != null) {
            rotUnits = new int[this.errorList.length];
            for (int i = 0; i < this.errorList.length; i++) {
                rotUnits[i] = parseIntParam(this.errorList[i]);
            }
        } else {
            rotUnits = new int[0];
        }
        can = Math.max(can, rotUnits.length);
        boolean[] rotBits = null;
        if (this.overlayRotationCentre != null) {
            rotBits = new boolean[1];
            rotBits[0] = parseBooleanParam(this.overlayRotationCentre);
        } else if (this.overlayRotationCentreList != null) {
            rotBits = new boolean[this.overlayRotationCentreList.length];
            for (int i = 0; i < this.overlayRotationCentreList.length; i++) {
                rotBits[i] = parseBooleanParam(this.overlayRotationCentreList[i]);
            }
        } else {
            rotBits = new boolean[0];
        }
        can = Math.max(can, rotBits.length);
        // As in the overlay call, steps is passed before units.
        theDocument.setBackgroundAdjustments(can, xAdjustments, yAdjustments, rotations, points, degrees, steps, units, rotUnits, rotBits);
    }

    /**
     * This replaces the viewer with an ExitButton sized to fit the text. The null layout keeps the
     * bounds set by centerExitButton. If getGraphics() returns null, the resulting exception is
     * printed and nothing is added.
     */
    private final void showStartupText(String message, String firstMessage) {
        try {
            if (this.document != null) {
                remove(this.document);
            }
            setLayout(null);
            this.exitButton = new ExitButton(firstMessage);
            Graphics graph = getGraphics();
            int margin = 10;
            int w = 2 * margin;
            // StringTokenizer merges runs of newlines, so blank lines add no height.
            StringTokenizer st = new StringTokenizer(message, "\n");
            int fieldCount = st.countTokens();
            int lineHeight = graph.getFontMetrics().getHeight();
            int h = lineHeight;
            for (int i = 0; i < fieldCount; i++) {
                String textLine = st.nextToken();
                int tw = graph.getFontMetrics().stringWidth(textLine);
                w = Math.max(w, tw);
                h += lineHeight;
            }
            // The height is one line per text line plus three more. The width is the widest line,
            // but never less than 2*margin, plus 2*margin. Example: two lines at a line height of
            // 15 with the widest at 200 give 220x75.
            h += 2 * lineHeight;
            w += 2 * margin;
            this.exitButton.getSize();
            this.exitButton.setLabel("", false);
            this.exitButton.setButtonWidth(w);
            this.exitButton.setButtonHeight(h);
            // The button is sized and centred before it is added. The message is set only after
            // validate().
            centerExitButton();
            add(this.exitButton);
            validate();
            this.exitButton.setMessage(message, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quick start runs only when this class loader is linked to the DLL and the browser is
     * supported. The current closed state is passed to start. Exceptions are printed, not thrown.
     */
    private final void startQuickstartIfAvailable() {
        try {
            initQuickstart();
            if (this.quickStart != null) {
                // only when this class loader is linked to the DLL
                if (quickStart.isLinkedToDll()) {
                    boolean browserSupported = quickStart.isBrowserSupported();
                    if (browserSupported) {
                        quickStart.start(false, closed);
                    } else {
                        if (jiLogManager.isTrace(1))
                            jiLogManager.logText(this.logName,
                                    "QuickStart Applet: not starting quick start, because this browser is not supported");
                    }
                } else {
                    if (jiLogManager.isTrace(1))
                        jiLogManager.logText(this.logName,
                                "QuickStart Applet: not starting quick start, because this classloader is not linked to the DLL");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative offsets are clamped to 0, so a button larger than the applet stays at the top-left
     * corner. Any exception here is ignored.
     */
    private final void centerExitButton() {
        try {
            Dimension pageSize = getSize();
            Dimension minSize = this.exitButton.getSize();
            int w = minSize.width;
            int h = minSize.height;
            Rectangle pageRect = new Rectangle(0, 0, pageSize.width, pageSize.height);
            int sx = pageRect.x + ((pageRect.width - w) / 2);
            int sy = pageRect.y + ((pageRect.height - h) / 2);
            sx = Math.max(sx, 0);
            sy = Math.max(sy, 0);
            this.exitButton.setBounds(sx, sy, w, h);
        } catch (Exception e) {
        }
    }

    /**
     * This returns null when no URL is configured, when resolution yields a String rather than a
     * URL object, or on any exception. Otherwise it returns the URL resolved against the code
     * base.
     */
    public String getQuickstartURL() {
        try {
            if (this.quickstartURL == null)
                return null;
            Object url = GeneralUtil.getUrlObject(getCodeBase(), this.quickstartURL, this.logName);
            if (url instanceof String) {
                jiLogManager.logText(this.logName, "QuickStart URL is not valid: " + url);
                return null;
            }
            return url.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * opening is set to true even when a pending shutdown stops the open. Otherwise the open runs
     * on a separate LoggingThread, so this returns without waiting for the document.
     */
    private final void openDocumentAsync(boolean parallel) throws Exception {
        this.opening = true;
        if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-doOpenDoc1");
        }
        if (GeneralUtil.isShuttingDown(this.logName)) {
            if (verboseLogging || jiLogManager.showAppletMethods) {
                jiLogManager.logText(this.logName, "doOpenDoc: task start-up aborted due to pending shutown for this task.");
            }
        } else {
            if (!GeneralUtil.isShuttingDown(this.logName)) {
                Runnable opener = new DocumentOpener(parallel);
                new LoggingThread(this.logName, opener).start();
            }
        }
        if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-doOpenDoc2");
        }
    }

    /**
     * Every call writes the result to the debug log.
     */
    public final boolean isAppletShuttingDown() {
        boolean result = GeneralUtil.isShuttingDown(this.logName);
        ji.applet.support.DebugLog.log(logName, "isAppletShuttingDown(" + logName + "): " + result);
        return result;
    }

    /**
     * This never throws. An exception whose text contains "null" in any case, such as a
     * NullPointerException, is dropped silently unless trace level 11 is on. All others are
     * printed.
     */
    private final void openDocumentAction(boolean parallel) {
        try {
            if (GeneralUtil.isShuttingDown(this.logName)) {
                if (verboseLogging || jiLogManager.showAppletMethods) {
                    jiLogManager.logText(this.logName, "OpenDocAction: task aborted due to pending shutown for this task.");
                }
            } else {
                if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                    jiLogManager.logText(this.logName, "A-jiOpenDoc1");
                }
                startOpen(parallel);
                if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                    jiLogManager.logText(this.logName, "A-jiOpenDoc2");
                }
            }
        } catch (Exception e) {
            if (e.toString().toLowerCase().indexOf("null") >= 0 && !jiLogManager.isTrace(11)) {
            } else {
                e.printStackTrace();
            }
        }
    }

}
