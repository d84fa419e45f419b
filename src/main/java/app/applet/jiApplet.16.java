package app.applet;

import app.annotate.Annotation;
import app.annotate.AnnotationSettings;
import app.document.DocEvent;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolFactory;
import ji.pool.DefaultPoolConfig;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;
import netscape.javascript.JSObject;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

    private final int invalidValue = -1;
    private DocumentViewer document = null;
    static DocumentPoolFactory.GlobalDocumentPool appletPool;
    private String configName = null;
    private String configPath = null;
    private String configValue = null;
    private String[] configNames = null;
    private String[] configValues = null;
    private String[] optionNames = null;
    private String[] optionValues = null;
    private String optionValue = null;
    private String baseValue = null;
    private String prefixText = null;
    private String suffixText = null;
    private boolean closed = false;
    private String statusText = null;
    private boolean modifying = false;
    private boolean modified = false;
    private FeatureOptions featureOptions;
    private String rulerUnits = null;
    private ConfigStore settings = null;
    private String annotationPropertyDelimiter1 = "<";
    private String annotationPropertyDelimiter2 = ">";
    private String annotationPropertyDelimiter3 = "=";
    private boolean useDefaultDelimiters = false;
    private boolean traceEnabled = false;
    String logName = null;
    PageList currentDoc;
    private final Object dispatchLock = new Object();
    boolean updateInnerBoundsOnResize = true;
    private static boolean synchronizeDispatch = true;

    public interface DocEventListener {
        void onDocEvent(DocEvent event);
    }

    public void setViewToolbarCollapsed(boolean toolbarCollapsed) {
        // The message is built only inside the else branch, so the string concatenation costs
        // nothing unless trace 31 is on.
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setViewToolbarCollapsed("+toolbarCollapsed+")");}
        // Any exception from the document is dropped, so the JavaScript caller always gets a
        // normal return.
        try{
            if(isReady6())
                document.requestLayerChange(toolbarCollapsed);
        }
        catch(Exception e){}
    }

    public void showAnnotationToolbar(boolean val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: showAnnotationToolbar("+val+")");}
        // Any exception from the document is dropped, so the JavaScript caller always gets a
        // normal return.
        try{
            if(isReady6())
                document.requestGridChange(val);
        }catch( Exception ex){}
    }

    public boolean isAnnotationToolbar(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: isAnnotationToolbar()");}
        // Returns false when not ready.
        if(isReady6()){
            return document.hasChanges();
        }
        else
            return false;
    }

    public int getNumAnnotations(String filter, int footer){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getNumAnnotations("+filter+", "+footer+")");}
        // Returns 0 when not ready or disabled.
        if(isReady6() && featureOptions.check("getNumAnnotations", 8)) {
            return document.indexOfPage(filter, footer);
        }
        else
            return 0;
    }

    public String getAnnotationLabels(String filter, int numGroups, int width){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationLabels("+filter+", "+numGroups+", "+width+")");}
        // Returns null when not ready or disabled.
        if(isReady6() && featureOptions.check("getAnnotationLabels", 8)) {
            return document.extractSubstring(filter, numGroups, width);
        }
        else
            return null;
    }

    public String getAnnotation(String filter){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotation("+filter+")");}
        if(isReady6() &&  featureOptions.check("getAnnotation", 8)){
            String ret = document.formatFileName(filter);
            // Returns "NONE" when nothing is found or the viewer is not ready, and "OPTION
            // DISABLED" only when ready but the feature is turned off.
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

     public String getActiveAnnotation(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getActiveAnnotation()");}
        if(isReady6() &&  featureOptions.check("getActiveAnnotation", 8)){
            // A null name is reported to JavaScript as "NONE".
            String ret = document.getActiveAnnotationName();
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

    private boolean isReady6() {
        // When traceEnabled is true, only the second flag for logName is checked and document is
        // not, so callers that dereference document should still check it for null. When false,
        // document must be non-null and the flag unset.
        boolean b = traceEnabled ? traceEnabled && !GeneralUtil.isSecondFlagSet(logName) : (document != null ? !GeneralUtil.isSecondFlagSet(logName) : false);
        // The "not ready" line is written only on a false result with trace 31 on, so methods that
        // call this twice can log it twice.
        if(b || !jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: not ready");}
        return b;
    }


    public String getAnnotationOnPage(String filter, int page){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationOnPage("+filter+", "+page+")");}
        if(isReady6() &&  featureOptions.check("getAnnotationOnPage", 8)){
            // Same result convention as getAnnotation.
            String ret = document.getPageText(filter, page);
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

    public void signalRender() {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender()");}
        if (isReady6()) {
            // Needed because isReady6 can return true with a null document when traceEnabled is
            // set.
            if(document != null) {
                document.sendRenderSignal();
            } else {
                 if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender(): Could not send signal to render.");}
            }
        } else {
            if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender(): JavaScript is not ready");}
        }
    }

    public boolean addAnnotation(String name){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotation("+name+")");}
        boolean ok = false;
        // Returns false when not ready or disabled.
        if(isReady6() &&  featureOptions.check("addAnnotation", 8)){
            ok = document.matchesFilter(name);
        }
        return ok;
    }

    /**
     * Opens a batch. modified is cleared even when not ready or disabled, so an earlier batch's
     * changes never carry into this one.
     */
    public void startModifyAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startModifyAnnotation()");}
        if(isReady6() &&  featureOptions.check("startModifyAnnotation", 8)){
            modifying = true;
        }
        modified = false;
    }

    public void endModifyAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: endModifyAnnotation()");}
        if(isReady6() &&  featureOptions.check("endModifyAnnotations", 8)){
            // A reset is requested once per batch, and only if at least one modifyAnnotation call
            // in the batch succeeded.
            if(modifying && modified)
                document.requestReset();
        }
        // Cleared unconditionally, so a batch ends even when not ready or disabled.
        modifying = false;
    }

    public boolean modifyAnnotation(String search, String replace){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: modifyAnnotation("+search+", "+replace+")");}
        boolean ok = false;
        if(isReady6() &&  featureOptions.check("modifyAnnotation", 8)){
            // Inside a batch the last argument is false and the single reset comes from
            // endModifyAnnotations. Outside a batch it is true.
            if(modifying)
                ok = document.sendPairAction(search, replace, false);
            else
                ok = document.sendPairAction(search, replace, true);
        }
        // Only a successful call inside a batch marks it dirty.
        if(ok && modifying)
            modified = true;
        return ok;
    }

    public boolean modifyMultipleAnnotation(String search, String replace){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: modifyAnnotation("+search+", "+replace+")");}
        boolean ok = false;
        if(isReady6() &&  featureOptions.check("modifyMultipleAnnotation", 8)){
            // Always passes false and never sets modified, so changes made here do not by
            // themselves cause a reset at endModifyAnnotations.
            ok = document.sendPairAction(search, replace, false);
        }
        return ok;
    }

    public boolean deleteAnnotation(String name){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: deleteAnnotation("+name+")");}
        boolean ok = false;
        if(isReady6() &&  featureOptions.check("deleteAnnotation", 8)){
            ok = document.containsText(name);
        }
        return ok;
    }

    public boolean deleteAllAnnotations(String name, int num){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: deleteAllAnnotations("+name+", "+num+")");}
        boolean ok = false;
        if(isReady6() &&  featureOptions.check("deleteAllAnnotations", 8)){
            ok = document.isPageInRange(name, num);
        }
        return ok;
    }

    public void startAnnotation(String type){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startAnnotation("+type+")");}
        if (isReady6() &&  featureOptions.check("startAnnotation", 8)){
            // An invalid type is reported to the JavaScript log and no annotation is started.
            if (!Annotation.isValidType(type)) {
                jiLogManager.logJavascriptText(logName, type+" is an invalid annotation type.");
                return;
            }
            // Null settings are passed, so the document applies its own defaults for the type.
            document.createAnnotation(type, (AnnotationSettings)null);
        }
    }

    public void setUseDefaultAnnotationPropertyDelimiters(boolean value){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: useDefaultAnnotationPropertyDelimiters("+value+")");}
        // The flag changes only when ready and enabled. Otherwise the previous choice stays in
        // effect for every later delimiter lookup.
        if (isReady6() && featureOptions.check("useDefaultAnnotationPropertyDelimiters", 8))
            useDefaultDelimiters = value;
    }

    // Returns the configured annotation property delimiter (1, 2 or 3), or its default.
    private String delimiterFor(int which){
        // A configured delimiter is used only when non-empty and defaults are not forced. For
        // example, with annotationPropertyDelimiter1 "" this returns "<". Any other index returns
        // null.
        switch(which){
        case 1 :
            return useDefaultDelimiters || GeneralUtil.isEmpty(annotationPropertyDelimiter1)?"<":annotationPropertyDelimiter1;
        case 2 :
            return useDefaultDelimiters  || GeneralUtil.isEmpty(annotationPropertyDelimiter2)?">":annotationPropertyDelimiter2;
        case 3 :
            return useDefaultDelimiters  || GeneralUtil.isEmpty(annotationPropertyDelimiter3)?"=":annotationPropertyDelimiter3;
        default:
            return null;
        }
    }

    public void startAnnotationWithProperties(String type, String properties){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startAnnotationWithProperties("+type+")");}
        if(isReady6() &&  featureOptions.check("startAnnotationWithProperties", 8)) {
            // An invalid type is logged and nothing is started.
            if (!Annotation.isValidType(type)) {
                jiLogManager.logJavascriptText(logName, type+" is an invalid annotation type.");
                return;
            }
            String delimiter1 = delimiterFor(1);
            String delimiter2 = delimiterFor(2);
            String delimiter3 = delimiterFor(3);
            document.startAnnotationWithProperties(type, properties, delimiter1, delimiter2, delimiter3);
        }
    }

    public void endAnnotation(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: endAnnotation()");}
        if(isReady6() && featureOptions.check("endAnnotation", 8)){
            document.requestExport();
        }
    }

    /**
     * There is no readiness check here, so document must already be set before this is called.
     */
    public void addAnnotationStamp(String type, String text) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotationStamp("+type+","+text+")");}
        if(featureOptions.check("addAnnotationStamp", 8)){
            document.addStamp(type, text, null, null, null, null);
        }
    }

    /**
     * There is no readiness or feature check here, so document must already be set.
     */
    public boolean setAnnotationStampText(String name, int idx){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setAnnotationStampText("+name+","+idx+")");}
        return document.hasPage(name, idx);
    }

    public void clearAnnotationStamps(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: clearAnnotationStamps");}
        // There is no readiness or feature check here, so document must already be set.
        document.refreshFields();
    }

    public boolean insertAnnotationStamp(String type, int idx, String text){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: insertAnnotationStamp("+type+","+idx+")");}
        // There is no readiness or feature check, so document must already be set. The delimiters
        // follow the same default rules as startAnnotationWithProperties.
        String delimiter1 = delimiterFor(1);
        String delimiter2 = delimiterFor(2);
        String delimiter3 = delimiterFor(3);
        return document.runAction(type, idx, text, delimiter1, delimiter2, delimiter3);
    }

    public boolean removeAnnotationStamp(int idx){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: insertAnnotationStamp("+idx+")");}
        // There is no readiness or feature check here, so document must already be set.
        return document.isPageSelected(idx);
    }

    public void addAnnotationStampWithProperties(String type, String text, String properties) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotationStamp("+type+","+text+")");}
        if(featureOptions.check("addAnnotationStampWithProperties", 8)){
            String delimiter1 = delimiterFor(1);
            String delimiter2 = delimiterFor(2);
            String delimiter3 = delimiterFor(3);
            document.addStamp(type, text, properties, delimiter1, delimiter2, delimiter3);
        }
    }

    public final String getAnnotationError(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationError()");}
        // Only the feature option is checked, not readiness, so document must already be set.
        if(featureOptions.check("getAnnotationError", 8)){
            return document.getErrorMessage();
        }else{
            return "OPTION DISABLED";
        }
    }

    public final String getSelectedAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getSelectedAnnotations()");}
        // When not ready or disabled this returns "" rather than "OPTION DISABLED".
        if((isReady6()) && featureOptions.check("getSelectedAnnotations", 8)){
            return document.getSelectionName();
        }else{
            return "";
        }
    }

    public boolean selectAnnotation(String type){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: selectAnnotation("+type+")");}
        // Short-circuit evaluation means requestTextAction runs only when ready and the feature is
        // enabled.
        return (isReady6()) && featureOptions.check("selectAnnotation", 8) && document.requestTextAction(type);
    }

    public void setDefaultSelectAnnotation(boolean val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setDefaultSelectAnnotation("+val+")");}
       if((isReady6()) && featureOptions.check("setDefaultSelectAnnotation", 8))
            document.setDirectEditing(val);
    }

    public final String parseProperty(String name, String key){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: parseProperty("+name+", "+key+")");}
        return GeneralUtil.findParameterValue(name, key);
    }

    /**
     * Set the value to be used as a delimiter.
     * @param value
     */
    public final void setDelimiter(String value){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setDelimiter("+value+")");}
        settings.setValue(DocumentParameters.DELIMITER, value);
    }

    /**
     * Return the value used as a delimiter.
     * @return delim String
     */
    public final String getDelimiter(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getDelimiter()");}
        return settings.getValue(DocumentParameters.DELIMITER);
    }

    public final int getNumPages(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getNumPages()");}
        // Returns 0 pages when not ready.
        return isReady6() ? document.getPageIndex(true) : 0;
    }

    public final void setRulerScale(double val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setRulerScale("+val+")");}
        // Only document is checked here, not readiness.
        if(document != null)
            document.setFloatOption(DocumentParameters.RULER_SCALE, val);
    }

    public final void setRulerUnits(String val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setRulerUnits("+val+")");}
        applyRulerUnits(val);
    }
    private final void applyRulerUnits(String value) {
        rulerUnits=value;
        // The value must be non-null. Prefixes are tested in order: "cm…" gives 1, "mm…" gives 2,
        // "inchesandcm…" gives 3, and anything else, including "inches", gives 0. "cm" cannot
        // shadow "inchesandcm" because the prefixes differ from the first letter.
        if (rulerUnits.startsWith("cm"))
            GeneralUtil.setUnitCode(1);
        else if (rulerUnits.startsWith("mm"))
            GeneralUtil.setUnitCode(2);
        else if (rulerUnits.startsWith("inchesandcm"))
            GeneralUtil.setUnitCode(3);
        else
            GeneralUtil.setUnitCode(0);
    }

    /*
    * Obtain browser cookies and set them in the settings.
    */
    public void refreshBrowserCookies(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: refreshBrowserCookies()");}
        // Runs only when ready and the option is enabled, and overwrites any COOKIES setting
        // already stored.
        if(isReady6() && featureOptions.check("refreshBrowserCookies", 9)) {
            loadCookies();
        }
    }

    private void loadCookies() {
        try {
            if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "Obtaining cookies via JS");}
            Object thingie = getJSWindow();
            // getJSWindow may return something other than a JSObject, such as null. That case is
            // only logged and the settings are left untouched.
            if(thingie instanceof JSObject){
                JSObject winder = (JSObject)thingie;
                JSObject adocumenter = (JSObject)winder.getMember("document");
                String cookies = (String)adocumenter.getMember("cookie");
                // When document.cookie is null, the existing COOKIES setting is kept.
                if(cookies!=null){
                    settings.setValue(DocumentParameters.COOKIES, new String(cookies));
                }else{
                    if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "No value for document.cookie");}
                }
            }else{
                if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "JS window is: "+thingie);}
            }
        } catch ( Exception ex ) {
            if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "A failure was detected when trying to obtain them from the parent browser window: "+ex.getMessage());}
            jiLogManager.handleException(logName, ex);
        }catch ( NoClassDefFoundError cnf) {
            jiLogManager.logText(logName, "getCookies failed: "+cnf.getMessage());
            jiLogManager.handleException(logName, cnf);
        }
    }

   //Enables/disables the viewer.
   public final void setAppletEnabled(boolean enable){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setAppletEnabled("+enable+")");}
       // document is checked again because isReady6 does not check it when traceEnabled is set.
       if(isReady6() && (document != null)){
           if(enable){
               document.enableViewer();
           }else{
              document.disableViewer();
           }
       }

   }
   public final void regenerateImage(){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: regenerateImage()");}
       if(isReady6() && (document != null)){
               document.refreshLayout();
       }
   }

   /* ========== Global Pool Intermediate Calls ========= */
   private static synchronized DocumentPoolFactory.GlobalDocumentPool getAppletPool() {
        if(appletPool == null) {
            DocumentPoolFactory factory = new  DocumentPoolFactory("appletpool");
            DefaultPoolConfig config = new DefaultPoolConfig(120000l, 0l, factory);
            appletPool = new DocumentPoolFactory.GlobalDocumentPool("global-appletpool",config);
        }
        return appletPool;
    }

   public PageList getDocN() {
       return currentDoc;
   }

   public void evaluateCustomButtons() {
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: evaluateCustomButtons()");}
       if(isReady6())
           document.updateViewMode();
   }

   public void setViewerActive(boolean value){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setViewerActive("+value+")");}
        if(isReady6()){
            document.setActive(value, logName, getJSWindow());
            // Resize handling follows the active state, but only when ready. Otherwise both stay
            // as they were.
            updateInnerBoundsOnResize = value;
        }
    }

    public void setBase64Supported(boolean value) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setBase64Supported("+value+")");}
        // The flag is forwarded to the document only when ready. Otherwise the call has no effect.
        if(isReady6()) {
            document.setWatermarkEnabled(value);
        }
    }

    /**
     * Does nothing once closed. It falls back to the container's own focus request when not ready
     * or when there is no document.
     */
    final class FocusRequester implements Runnable {
        public void run() {
             if(!closed){
                 if(isReady6()) {
                     if(document != null)
                         document.requestFocus();
                     else jiApplet.super.requestFocus();
                 } else jiApplet.super.requestFocus();
             }
         }
    }

    class DocumentOpener implements Runnable{
        boolean synchronous = true;
        public DocumentOpener(boolean sync){
            synchronous = sync;
        }
        public void run(){
            try{
                if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                    &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                } else { jiLogManager.logText(logName, "OpenDoc synchronizing...");}
                // synchronizeDispatch is static, so this choice applies to every instance.
                // dispatchLock is per instance, so only openings of the same applet are
                // serialised.
                if(synchronizeDispatch){
                    synchronized(dispatchLock){
                        if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                            &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                        } else { jiLogManager.logText(logName, "OpenDoc synchronized");}
                        openDocument(synchronous);
                        if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                            &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                        } else { jiLogManager.logText(logName, "OpenDoc complete..");}
                    }
                }else{
                    if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                        &&(!jiLogManager.isTrace(33))) {
                    } else { jiLogManager.logText(logName, "OpenDoc pre-start..");}
                    openDocument(synchronous);
                    if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                        &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                    } else { jiLogManager.logText(logName, "OpenDoc complete..");}
                }
            }catch( Exception x){
                jiLogManager.handleException(logName, x);
            } finally{
                 if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                    &&(!jiLogManager.isTrace(33))) {
                } else { jiLogManager.logText(logName, "OpenDoc finally complete..");}
            }
        }
    }


}
