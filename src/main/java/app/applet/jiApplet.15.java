package app.applet;

import java.net.URL;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;
import app.util.UrlCodec;
import app.util.GeneralUtil;
import app.util.Environment;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

@SuppressWarnings("deprecation")
public class jiApplet extends jiAppletContainer
    implements AppEventSink, AppletCallback, jiTraceParameterProvider {
    private DocumentViewer document = null;
    private String baseFilename = null;
    private String[] names = null;
    private String[] altNames = null;
    private String edition = null;

    private SecurityPolicy permissions;

    private boolean traceEnabled = false;
    String logName = null;

    // Moves the focus to the document viewer when it is ready, else to the applet itself.
    final class FocusRequester implements Runnable {
        public void run() {
            if (!jiApplet.this.closed) {
                if (jiApplet.this.isViewerReady()) {
                    if (jiApplet.this.document != null) {
                        jiApplet.this.document.requestFocus();
                    } else {
                        jiApplet.super.requestFocus();
                    }
                } else {
                    jiApplet.super.requestFocus();
                }
            }
        }
    }

    public final void setZoom(double value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setZoom(" + value + ")");
        }
        if (isViewerReady()) {
            document.setZoom(value);
        }
    }

    public final double getZoom() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getZoom()");
        }
        if (isViewerReady()) {
            return document.getZoom();
        }
        return 0;
    }

    public final void zoomIn() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoomIn()");
        }
        if (isViewerReady()) {
            document.zoomIn();
        }
    }

    public final void zoomArea(int x, int y, int width, int height, boolean flag, int mode) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName,
                    traceEnabled + ">JS: zoomArea(" + x + ", " + y + ", " + width + ", " + height + ", " + flag + ", " + mode + ")");
        }
        if (isViewerReady()) {
            document.zoomToArea(x, y, width, height, flag, Math.max(mode, 0));
        }
    }

    public final void zoomOut() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoomOut()");
        }
        if (isViewerReady()) {
            document.zoomOut();
        }
    }

    public final void zoom100() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoom100()");
        }
        if (isViewerReady()) {
            document.zoom100();
        }
    }

    public final void printDocument() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printDocument()");
        }
        if (permissions.check("printDocument", 6) &&
            permissions.check("printDocument", 9)) {
            document.printSelected();
        }
    }

    public final void printTransformed() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printTransformed()");
        }
        if (permissions.check("printTransformed", 6) &&
            permissions.check("printTransformed", 9)) {
            document.printWithOptions();
        }
    }

    public final void printPage() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printPage()");
        }
        if (permissions.check("printPage", 6) &&
            permissions.check("printPage", 9)) {
            document.printAll();
        }
    }

    public final void setPrintCopies(int nCopies) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setPrintCopies(" + nCopies + ")");
        }
        GeneralUtil.setIntValue(nCopies);
    }

    public final void clearSelections() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: clearSelections()");
        }
        if (isViewerReady()) {
            document.clearSelections();
        }
    }

    public final void printSelected() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printSelected()");
        }
        if (permissions.check("printSelected", 6) &&
            permissions.check("printSelected", 9)) {
            document.saveSelection();
        }
    }

    public final void printRange() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printRange()");
        }
        if (permissions.check("printRange", 6) &&
            permissions.check("printRange", 9)) {
            document.printRange();
        }
    }

    public final void printVisible() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printVisible()");
        }
        if (permissions.check("printVisible", 9)) {
            document.printPages();
        }
    }

    public final void setPrintHeader(String text) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setPrintHeader(" + text + ")");
        }
        if (permissions.check("setPrintHeader", 6) &&
            permissions.check("setPrintHeader", 9)) {
            document.handleCommand(DocumentParameters.PRINT_HEADER, text);
        }
    }

    public final void setImageTooLargePrintHeader(String text) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setIMageTooLargePrintHeader(" + text + ")");
        }
        if (isViewerReady()) {
            document.handleCommand(DocumentParameters.IMAGE_TOO_LARGE_PRINT_HEADER, text);
        }
    }

    public final String getTransformation() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTransformation()");
        }
        String result = "";
        if (isViewerReady()) {
            result = document.getTransformation();
        }
        return result;
    }

    public final void setBrightness(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setBrightness(" + value + ")");
        }
        if (isViewerReady()) {
            document.setBrightness(512 * value / 100);
        }
    }

    public final void resetBrightness() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetBrightness()");
        }
        if (isViewerReady()) {
            document.goToFirstPage();
        }
    }

    public final int getBrightness() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getBrightness()");
        }
        if (isViewerReady()) {
            return 100 * document.getViewX() / 512;
        }
        return 50;
    }

    public final void setContrast(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setContrast(" + value + ")");
        }
        if (isViewerReady()) {
            document.setHorizontalScroll(512 * value / 100);
        }
    }

    public final void resetContrast() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetContrast()");
        }
        if (isViewerReady()) {
            document.resetHorizontalScroll();
        }
    }

    public final int getContrast() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getContrast()");
        }
        if (isViewerReady()) {
            return 100 * document.getViewY() / 512;
        }
        return 50;
    }

    public final void setLuminance(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setLuminance(" + value + ")");
        }
        if (isViewerReady()) {
            document.setVerticalScroll(512 * value / 100);
        }
    }

    public final void resetLuminance() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetLuminance()");
        }
        if (isViewerReady()) {
            document.resetVerticalScroll();
        }
    }

    public final void wakeUp() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: wakeUp()");
        }
        if (permissions.check("wakeUp", 9)) {
            if (document != null) {
                document.cancelTimer();
            }
        }
    }

    public final boolean isTimedOut() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isTimedOut()");
        }
        boolean flag = false;
        if (isViewerReady()) {
            flag = document.isTimerRunning();
        }
        return flag;
    }

    public final void setTimeout(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setTimeout(" + value + ")");
        }
        if (permissions.check("setTimeout", 9)) {
            if (document != null) {
                document.setTimerSeconds(value);
            }
        }
    }

    public final int getTimeout() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTimeout()");
        }
        int period = 0;
        if (document != null) {
            period = document.getTimerSeconds();
        }
        return period;
    }

    public final void stopTimeout() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: stopTimeout()");
        }
        if (permissions.check("stopTimeout", 9)) {
            if (document != null) {
                document.clearTimer();
            }
        }
    }

    public final int getTimeLeft() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTimeLeft()");
        }
        int remaining = -1;
        if (isViewerReady()) {
            remaining = document.getRemainingSeconds();
        }
        return remaining;
    }

    public final int getLuminance() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getLuminance()");
        }
        int luminance = 50;
        if (isViewerReady()) {
            luminance = 100 * document.getViewZ() / 512;
        }
        return luminance;
    }

    public final void setMagOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setMagOptions(" + on + ")");
        }
        if (isViewerReady()) {
            document.setMagnifyEnabled(on);
        }
    }

    public boolean isMagOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isMagOptions()");
        }
        boolean isMagOptions = false;
        if (isViewerReady()) {
            isMagOptions = document.isMagnifyEnabled();
        }
        return isMagOptions;
    }

    public final void setZoom100Options(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setZoom100Options(" + on + ")");
        }
        if (isViewerReady()) {
            document.setZoom100Options(on);
        }
    }

    public boolean isZoom100Options() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isZoom100Options()");
        }
        boolean isZoom100Options = false;
        if (isViewerReady()) {
            isZoom100Options = document.isZoom100Options();
        }
        return isZoom100Options;
    }

    public final void setFlipOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setFlipOptions(" + on + ")");
        }
        if (isViewerReady()) {
            document.setFlipEnabled(on);
        }
    }

    public boolean isFlipOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isFlipOptions()");
        }
        boolean isFlipOptions = false;
        if (isViewerReady()) {
            isFlipOptions = document.isFlipEnabled();
        }
        return isFlipOptions;
    }

    public final void setInfoOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInfoOptions(" + on + ")");
        }
        if (isViewerReady()) {
            document.setHistoryFlag(on);
        }
    }

    public boolean isInfoOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInfoOptions()");
        }
        boolean isInfoOptions = false;
        if (isViewerReady()) {
            isInfoOptions = document.isHistoryFlag();
        }
        return isInfoOptions;
    }

    public final void setClipOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setClipOptions(" + on + ")");
        }
        if (isViewerReady()) {
            document.setOptionEnabled(DocumentParameters.CLIP_OPTIONS, on);
            document.refreshAll();
        }
    }

    public boolean isClipOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isClipOptions()");
        }
        boolean isClipOptions = false;
        if (isViewerReady()) {
            isClipOptions = document.isClipEnabled(DocumentParameters.CLIP_OPTIONS);
        }
        return isClipOptions;
    }

    public final void setAdjustOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAdjustOptions(" + on + ")");
        }
        if (isViewerReady()) {
            document.setAdjustEnabled(on);
        }
    }

    public boolean isAdjustOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAdjustOptions()");
        }
        boolean isAdjustOptions = false;
        if (isViewerReady()) {
            isAdjustOptions = document.isAdjustEnabled();
        }
        return isAdjustOptions;
    }

    public final void setInvertButtons(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertButtons(" + on + ")");
        }
        if (isViewerReady()) {
            document.setInvertDeferred(on);
        }
    }

    public final void setInvertMenus(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertMenus(" + on + ")");
        }
        if (isViewerReady()) {
            document.setInvertMenus(on);
        }
    }

    public final void setInvertKeys(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertKeys(" + on + ")");
        }
        if (isViewerReady()) {
            document.setInvertEnabled(on);
        }
    }

    public boolean isInvertButtons() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertButtons()");
        }
        boolean isInverted = false;
        if (isViewerReady()) {
            isInverted = document.isInverted();
        }
        return isInverted;
    }

    public boolean isInvertKeys() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertKeys()");
        }
        boolean isInvertEnabled = false;
        if (isViewerReady()) {
            isInvertEnabled = document.isInvertEnabled();
        }
        return isInvertEnabled;
    }

    public boolean isInvertMenus() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertMenus()");
        }
        boolean isInvertMenus = false;
        if (isViewerReady()) {
            isInvertMenus = document.isInvertMenus();
        }
        return isInvertMenus;
    }

    public boolean isImageOK() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isImageOK()");
        }
        boolean isIdle = false;
        if (isViewerReady()) {
            if (document.getDocumentData() != null) {
                try {
                    while (document.isLoaded() == false) {
                        Thread.sleep(100);
                    }
                } catch (Exception exception) {
                }
                isIdle = document.waitAndCheckIdle();
            }
        }
        return isIdle;
    }

    @Override
    public void requestFocus() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: requestFocus()");
        }
        try {
            Environment.invokeLater(new FocusRequester(), logName);
        } catch (Exception exception) {
        }
    }

    public boolean isCacheAccessFailed() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isCacheAccessFailed()");
        }
        boolean accessFailed = false;
        final CacheDirectory directory = CacheDirectory.forName(logName);
        if (directory != null) {
            accessFailed = directory.isFailed();
        }
        return accessFailed;
    }

    public void setImageForeColor(String colorSpec) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageForeColor(" + colorSpec + ")");
        }
        if (isViewerReady() && !GeneralUtil.cachedBytes(colorSpec)) {
            document.setForegroundColor(GeneralUtil.keysUsedCount(colorSpec));
        }
    }

    public void setImageBackColor(String colorSpec) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageBackColor(" + colorSpec + ")");
        }
        if (isViewerReady() && !GeneralUtil.cachedBytes(colorSpec)) {
            document.setBackgroundColor(GeneralUtil.keysUsedCount(colorSpec));
        }
    }

    public void addDocumentIndexItem(String filename, int offset) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: addDocumentIndexItem(" + filename + ", " + offset + ")");
        }
        if (isViewerReady()) {
            try {
                document.addDocumentIndexItem(filename, offset);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void removeDocumentIndexItem(String filename) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: removeDocumentIndexItem(" + filename + ")");
        }
        if (isViewerReady()) {
            try {
                document.removeDocumentIndexItem(filename);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setIndexListFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setIndexListFile(" + url + ")");
        }
        if (isViewerReady()) {
            if (url != null) {
                try {
                    final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                    if (urlObject != null) {
                        document.setIndexList(urlObject);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setDocumentIndexListFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentIndexListFile(" + url + ")");
        }
        if (isViewerReady()) {
            if (url != null) {
                try {
                    final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                    if (urlObject != null) {
                        document.setDocumentIndexList(urlObject);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setAnnotationBurnURL(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationBurnURL(" + url + ")");
        }
        if (isViewerReady()) {
            final Object url2 = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.loadDocumentUrl(url2.toString(), true);
        }
    }

    public void setFileNetCOLDTemplateResource(final String resourceName) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setFileNetCOLDTemplateResource(" + resourceName + ")");
        }
        if (isViewerReady()) {
            DocumentParameters.COLD_TEMPLATES.registerTemplateResource(resourceName, document.getSettings());
        }
    }

    public void setStreamerURL(final String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setStreamerURL(" + url + ")");
        }
        if (isViewerReady()) {
            if (permissions.check("setAnnotationFile", 1)) {
                if (GeneralUtil.cachedBytes(url)) {
                    document.handleCommand(DocumentParameters.STREAMER_URL, null);
                } else {
                    final String resolveUrlDefault = UrlCodec.resolveUrlDefault(getCodeBase(), url);
                    if (resolveUrlDefault != null) {
                        document.handleCommand(DocumentParameters.STREAMER_URL, resolveUrlDefault);
                    } else if (jiLogManager.isTrace(31)) {
                        jiLogManager.logText(logName, traceEnabled + ">JS: invalid Streamer URL specified");
                    }
                }
            }
        }
    }

    public void setStreamerEnabled(final boolean isEnabled) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setStreamerEnabled(" + isEnabled + ")");
        }
        if (isViewerReady()) {
            if (permissions.check("setStreamerEnabled", 1)) {
                document.setOptionEnabled(DocumentParameters.STREAMER_ENABLED, isEnabled);
            }
        }
    }

    public void setAnnotationFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationFile(" + url + ")");
        }
        if (isViewerReady() && permissions.check("setAnnotationFile", 8) && url != null) {
            if (url.length() == 0) {
                document.loadSource((Object) null);
            } else {
                final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                if (urlObject != null) {
                    if (urlObject instanceof String) {
                        document.loadSource(urlObject);
                    } else {
                        document.loadSource((URL) urlObject);
                    }
                }
            }
        }
    }

    public void setAnnotationTemplate(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationTemplate(" + url + ")");
        }
        if (isViewerReady() && url != null) {
            final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            if (urlObject != null) {
                if (urlObject instanceof String) {
                    document.setModel(urlObject);
                } else {
                    document.setModel((URL) urlObject);
                }
            }
        }
    }

    public void reloadAnnotations() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: reloadAnnotations()");
        }
        if (isViewerReady() && permissions.check("reloadAnnotations", 8)) {
            document.requestSave();
        }
    }

    public void saveAnnotations() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: saveAnnotations()");
        }
        if (isViewerReady()) {
            document.saveAnnotations();
        }
    }

    public final void burnAnnotations(boolean isBurned) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: burnAnnotations(" + isBurned + ")");
        }
        if (isViewerReady()) {
            document.setBurnEnabled(isBurned);
        }
    }

    public final boolean isAnnotationsUpdated() {
        int index = 0;
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsUpdated()");
        }
        boolean result = false;
        if (isViewerReady()) {
            result = document.hasPendingChanges();
        }
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsUpdated() returning " + result);
        }
        return result;
    }

    public void setAnnotationSave(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSave(" + url + ")");
        }
        if (isViewerReady()) {
            final Object url2 = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.loadUrl(url2.toString());
        }
    }

    public void setAnnotationSaveServlet(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSaveServlet(" + url + ")");
        }
        if (isViewerReady()) {
            final Object url2 = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.loadDocumentUrlWithName(url2.toString(), "servlet");
        }
    }

    public void setAnnotationSavePost(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSavePost(" + url + ")");
        }
        if (isViewerReady()) {
            final Object url2 = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.loadDocumentUrlWithName(url2.toString(), "post");
        }
    }

    public void setAnnotationPostPrefix(String prefix) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationPostPrefix(" + prefix + ")");
        }
        if (isViewerReady()) {
            document.setInstanceId(prefix);
        }
    }

    public void setAnnotateEdit(boolean isEditable) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotateEdit(" + isEditable + ")");
        }
        if (isViewerReady() && permissions.check("setAnnotateEdit", 10)) {
            document.setEditing(isEditable, true, true);
        }
    }

    public boolean isAnnotateEdit() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotateEdit()");
        }
        boolean isAnnotateEdit = false;
        if (isViewerReady()) {
            isAnnotateEdit = document.isAnnotateEdit();
        }
        return isAnnotateEdit;
    }

    public void setImageToolbarCollapsed(boolean isCollapsed) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageToolbarCollapsed(" + isCollapsed + ")");
        }
        try {
            if (isViewerReady()) {
                document.requestSetFlag(isCollapsed);
            }
        } catch (Exception exception) {
        }
    }
}
