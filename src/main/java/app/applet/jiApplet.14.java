package app.applet;

import java.util.StringTokenizer;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Applet exposed to page script. Almost every accessor first checks isReady6(): before that a
 * setter does nothing and a getter returns a fixed default (false, "", null or a number). A false
 * result can therefore mean "not ready" as well as "off". Each call is traced under category 31
 * with a ">JS:" prefix.
 */
public class jiApplet extends jiAppletContainer
        implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	//---------------- Private Members

    private DocumentViewer document = null;

	private String[] names = null;
	private String adVersion = null;
	private String[] altNames = null;
	private String cookieName = null;
	private String eventHandler = null;
	private String serverEventHandler = null;
	private String docsHome = null;
	private SecurityPolicy permissions;
	private ConfigStore settings = null;
	private boolean traceEnabled = false;
	private ObjectList eventFilterTable = null;
        String logName = null;

	// Gives keyboard focus to the viewer when it is ready, else to the applet itself.
	final class FocusRequester implements Runnable {

	    public void run() {
		if (closed) {
		    return;
		}
		if(isReady6()) {
		    if (document != null) {
			document.requestFocus();
		    } else {
			jiApplet.super.requestFocus();
		    }
		}
		else {
		    jiApplet.super.requestFocus();
		}
	    }

	}

    //---------------- JavaScript-accessible setters and getters

	public final int getAutoLimitPDFMemoryValue() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getAutoLimitPDFMemoryValue()");
		}
		// Before the viewer is ready, the shared GeneralUtil default is reported instead of a
		// per-viewer value.
		if (isReady6()) {
			return document.getAutoLimitPdfMemory();
		}
		return GeneralUtil.defaultAutoLimitPdfMemory;
	}



	public void setFileButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileButtons("+state+")");
		}
		// Both permission checks must pass. && stops at the first denial, so the second check is
		// not evaluated when the first fails. The same pair guards the other file, print and "all"
		// setters.
		if (isReady6() && permissions.check("setFileButtons", 4)
				&& permissions.check("setFileButtons", 9)) {
			document.setOpenEnabled(state);
		}
	}

	public boolean isFileButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileButtons()");
		}
		if (isReady6()) {
			return document.isFileButtonsShown();
		} else {
			return false;
		}
	}
	public void setPrintButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintButtons("+state+")");
		}
		if (isReady6() && permissions.check("setPrintButtons", 4)
				&& permissions.check("setPrintButtons", 9)) {
			document.setPrintDeferred(state);
		}
	}

	public boolean isPrintButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintButtons()");
		}
		if (isReady6()) {
			return document.isPrintButtonsShown();
		} else {
			return false;
		}
	}
	public void setImageButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageButtons("+state+")");
		}
		// Only the single check is applied here, unlike setFileButtons and setPrintButtons.
		if (isReady6() && permissions.check("setImageButtons", 9)) {
			document.setAnnotateEnabledDeferred(state);
		}
	}

	public boolean isImageButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageButtons()");
		}
		// Reports document.isZoomActive(), which is not the same flag that setImageButtons
		// changes.
		if (isReady6()) {
			return document.isZoomActive();
		}
		return false;
	}
	public void setTopButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setTopButtons("+state+")");
		}
		if (isReady6()) {
			document.setTopButtonsShown(state);
		}
	}

	public boolean isTopButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isTopButtons()");
		}
		if (isReady6()) {
			// Reports allFlagsSetAlt(), while setTopButtons writes through setTopButtonsShown. The
			// two are not a direct set/get pair.
			return document.allFlagsSetAlt();
		}
		return false;
	}
	public void setViewAndTopButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewAndTopButtons("+state+")");
		}
		if (isReady6()) {
			document.setViewAndTopButtonsShown(state);
		}
	}

	public boolean isViewAndTopButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewAndTopButtons()");
		}
		if (isReady6()) {
			// Reports allFlagsSetPartial() rather than a single view-and-top flag.
			return document.allFlagsSetPartial();
		}
		return false;
	}
	
    public void setEventHandler(String param) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setEventHandler("+param+")");
		}
		// Guarded by permissions only, not by readiness, so the handler can be set before the
		// viewer exists.
		if (permissions.check("setEventHandler", 7)
				&& permissions.check("setEventHandler", 9)) {
		    eventHandler = param;
		}
	}

	public void registerEventInterest(int eventId) {
		// Acts on eventFilterTable. While that table is null, the call is only traced.
		applyEventInterest(eventId, -1, eventFilterTable);
	}

  /**
   * Adds eventId to interestedList, keyed by its decimal string, so 42 is stored as "42" -> "42".
   * Registering an id that is already present leaves the list unchanged. level picks the trace: -1
   * traces under 31 with a ">JS:" prefix, 1 traces under 43 without it, and any other value adds
   * no trace. A null list is traced and otherwise ignored. All exceptions are swallowed, so a
   * caller is never told that a registration failed.
   */
  private void applyEventInterest(int eventId, int level, ObjectList interestedList)
  {
    try {
      if(interestedList == null)
      {
	if(level == -1 && jiLogManager.isTrace(31))
	  jiLogManager.logText(logName,traceEnabled+">JS: registerEventInterest("+eventId+") interested party list is null");
	if(level == 1 && jiLogManager.isTrace(43))
	  jiLogManager.logText(logName,traceEnabled+"> registerEventInterest("+eventId+") interested party list is null");
	return;
      }
      // The key check keeps repeated registrations from adding a second entry.
      if (!interestedList.containsKey(""+eventId)) {
	interestedList.put(""+eventId, ""+eventId);
      }
		if (level == -1){
		  if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: registerEventInterest("+eventId+")");
		}else if (level == 1){
		  if(jiLogManager.isTrace(43))
		    jiLogManager.logText(logName, traceEnabled+"> registerEventInterest("+eventId+")");
		}
    } catch (Exception e) {
    }
  }

	public void registerEventsInterest(String eventIdString) {
		applyEventsInterest(eventIdString, -1, eventFilterTable);
	}

  /**
   * eventIdString is a comma-separated list, for example "3,7,12", which registers "3", "7" and
   * "12" one by one. An empty string has no tokens and changes nothing. If a token fails in
   * parseIntParam, the exception ends the loop. Ids before that token stay registered and the rest
   * are skipped. For "3,x,12", only "3" is registered.
   */
  private void applyEventsInterest(String eventIdString, int level, ObjectList interestedList)
  {
		int eventId;
		if (level == -1){
		  if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: registerEventsInterest("+eventIdString+")");
		}else if (level == 1){
		  if(jiLogManager.isTrace(43))
		    jiLogManager.logText(logName, traceEnabled+"> registerEventsInterest("+eventIdString+")");
		}

		try {
			StringTokenizer st = new StringTokenizer(eventIdString, ",");
			while(st.hasMoreTokens()) {
				eventId = parseIntParam(st.nextToken());
				applyEventInterest(eventId, level, interestedList);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The removal below runs only when lookup returns null for the key. Exceptions are swallowed.
	 */
	public void unregisterEventInterest(int eventId) {
		if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: unregisterEventInterest("+eventId+")");
		try {
			if (eventFilterTable != null) {
				Object obj = eventFilterTable.lookup(""+eventId);
				if (obj == null) {
					eventFilterTable.remove(""+eventId);
				}
			}
		} catch (Exception e) {
		}
	}

	public void clearEventInterest() {
		clearEventInterestFor(-1, eventFilterTable);
	}

  /**
   * Always empties a non-null list, but traces only when it held entries. level has the same
   * meaning as in applyEventInterest. A null list is a no-op.
   */
  private void clearEventInterestFor(int level, ObjectList interestedList)
  {
    try {
      if (interestedList != null) {
	if(interestedList.size() > 0)
	{
	  if (level == -1)
	  {
	    if(jiLogManager.isTrace(31))
	    jiLogManager.logText(logName, traceEnabled+">JS: clearEventInterest("+interestedList.toString()+")");
	  }
	  else if (level == 1)
	  {
	    if(jiLogManager.isTrace(43))
	      jiLogManager.logText(logName, traceEnabled+"> clearEventInterest("+interestedList.toString()+")");
	  }
	}
	interestedList.clear();
      }
    } catch (Exception e) {
    }
  }

	public void setServerEventHandler(String param) {
		if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: setServerEventHandler("+param+")");
		// Stored without a permission or readiness check.
		this.serverEventHandler = param;
	}

	public void setNewWindowVisible(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setNewWindowVisible("+state+")");
		}
		if (isReady6()) {
			// Only state comes from the caller. The other three arguments are always the fixed
			// values null, -1 and false.
			document.setAnnotationSource(state, null, -1, false);
		}
	}

	public boolean isNewWindowVisible() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isNewWindowVisible()");
		}
		if (isReady6()) {
			return document.isNewWindowShown();
		} else {
			return false;
		}
	}
	public void setNewWindowButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setNewWindowButtons("+state+")");
		}
		if (isReady6()) {
			document.setNewWindowButtonsShown(state);
		}
	}

	public boolean isNewWindowButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isNewWindowButtons()");
		}
		if (isReady6()) {
			return document.isNewWindowButtonsShown();
		} else {
			return false;
		}
	}
	public void setViewButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewButtons("+state+")");
		}
		// One flag drives both visibility and enabled state, so view buttons cannot be shown while
		// disabled through this call.
		if (isReady6()) {
			document.setViewButtonsShown(state);
			document.setViewButtonsEnabled(state);
		}
	}

	public boolean isViewButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewButtons()");
		}
		if (isReady6()) {
			return document.isViewButtonsShown();
		} else {
			return false;
		}
	}
	public void setAllButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllButtons("+state+")");
		}
		if (isReady6() && permissions.check("setAllButtons", 4)
				&& permissions.check("setAllButtons", 9)) {
			document.setAllButtonsShown(state);
		}
	}

	public boolean isAllButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllButtons()");
		}
		if (isReady6()) {
			return document.allFlagsSet();
		}
		return false;
	}


	public void setPageButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageButtons("+state+")");
		}
		if (isReady6()) {
			document.setPageButtonsShown(state);
		}
	}

	public boolean isPageButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageButtons()");
		}
		if (isReady6()) {
			return document.isPageButtonsShown();
		} else {
			return false;
		}
	}


	
	public void setFileKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileKeys("+state+")");
		}
		if (isReady6() && permissions.check("setFileKeys", 4)
				&& permissions.check("setFileKeys", 9)) {
			document.setFileKeysEnabled(state);
		}
	}

	public boolean isFileKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileKeys()");
		}
		if (isReady6()) {
			return document.isFileKeysEnabled();
		} else {
			return false;
		}
	}
	public void setPrintKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintKeys("+state+")");
		}
		if (isReady6() && permissions.check("setPrintKeys", 4)
				&& permissions.check("setPrintKeys", 9)) {
			document.setPrintKeysEnabled(state);
		}
	}

	public boolean isPrintKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintKeys()");
		}
		if (isReady6()) {
			return document.isPrintKeysEnabled();
		} else {
			return false;
		}
	}
	public void setImageKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageKeys("+state+")");
		}
		if (isReady6()) {
			document.setImageKeysEnabled(state);
		}
	}

	public boolean isImageKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageKeys()");
		}
		if (isReady6()) {
			return document.isImageKeysEnabled();
		}
		return false;
	}

	public void setPageKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageKeys("+state+")");
		}
		if (isReady6()) {
			document.setPageKeysEnabled(state);
		}
	}

	public boolean isPageKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageKeys()");
		}
		if (isReady6()) {
			return document.isPageKeysEnabled();
		} else {
			return false;
		}
	}

	public void setSelectKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setSelectKeys("+state+")");
		}
		if (isReady6()) {
			document.setSelectKeysEnabled(state);
		}
	}

	public boolean isSelectKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isSelectKeys()");
		}
		if (isReady6()) {
			return document.isSelectKeysEnabled();
		} else {
			return false;
		}
	}

	public void setViewKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewKeys("+state+")");
		}
		if (isReady6()) {
			document.setViewKeysEnabled(state);
		}
	}

	public boolean isViewKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewKeys()");
		}
		if (isReady6()) {
			return document.isViewKeysEnabled();
		} else {
			return false;
		}
	}

	public void setAllKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllKeys("+state+")");
		}
		if (isReady6() && permissions.check("setAllKeys", 4)
				&& permissions.check("setAllKeys", 9)) {
			document.setAllKeysEnabled(state);
		}
	}

	public boolean isAllKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllKeys()");
		}
		if (isReady6()) {
			return document.isAllKeysEnabled();
		}
		return false;
	}


		
	public void setFileMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileMenus("+state+")");
		}
		if (isReady6() && permissions.check("setFileMenus", 4)
				&& permissions.check("setFileMenus", 9)) {
			document.setFileMenusShown(state);
		}
	}

	public boolean isFileMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileMenus()");
		}
		if (isReady6()) {
			return document.isFileMenusShown();
		} else {
			return false;
		}
	}

	public void setPreferenceMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPreferenceMenus("+state+")");
		}
		if (isReady6()) {
			document.setPreferenceMenusShown(state);
		}
	}

	public boolean isPreferenceMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPreferenceMenus()");
		}
		if (isReady6()) {
			return document.isPreferenceMenusShown();
		} else {
			return false;
		}
	}

	public void setPrintMonoAllowed(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintMonoAllowed("+state+")");
		}
		if (isReady6()) {
			document.setPrintMonoAllowed(state);
		}
	}

	public boolean isPrintMonoAllowed() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintMonoAllowed()");
		}
		if (isReady6()) {
			return document.isPrintMonoAllowed();
		} else {
			return false;
		}
	}
	public void setPrintMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintMenus("+state+")");
		}
		if (isReady6() && permissions.check("setPrintMenus", 4)
				&& permissions.check("setPrintMenus", 9)) {
			document.setPrintMenusShown(state);
		}
	}

	public boolean isPrintMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintMenus()");
		}
		if (isReady6()) {
			return document.isPrintMenusShown();
		} else {
			return false;
		}
	}


	public void setCacheMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setCacheMenus("+state+")");
		}
		if (isReady6() && permissions.check("setCacheMenus", 4)
				&& permissions.check("setCacheMenus", 9)) {
			document.setCacheMenusShown(state);
		}
	}

	public boolean isCacheMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isCacheMenus()");
		}
		if (isReady6()) {
			return document.isCacheMenusShown();
		} else {
			return false;
		}
	}
	public void setImageMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageMenus("+state+")");
		}
		if (isReady6()) {
			document.setImageMenusShown(state);
		}
	}

	public boolean isImageMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageMenus()");
		}
		if (isReady6()) {
			return document.isImageMenusShown();
		} else {
			return false;
		}
	}

	public void setViewMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewMenus("+state+")");
		}
		if (isReady6()) {
			document.setViewMenusShown(state);
		}
	}

	public boolean isViewMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewMenus()");
		}
		if (isReady6()) {
			return document.isViewMenusShown();
		} else {
			return false;
		}
	}
	public void setPageMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageMenus("+state+")");
		}
		if (isReady6()) {
			document.setPageMenusShown(state);
		}
	}

	public boolean isPageMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageMenus()");
		}
		if (isReady6()) {
			return document.isPageMenusShown();
		} else {
			return false;
		}
	}

	public void setSelectMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setSelectMenus("+state+")");
		}
		if (isReady6()) {
			document.setSelectMenusShown(state);
		}
	}

	public boolean isSelectMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isSelectMenus()");
		}
		if (isReady6()) {
			return document.isSelectMenusShown();
		} else {
			return false;
		}
	}


	public void setAllMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllMenus("+state+")");
		}
		if (isReady6() && permissions.check("setAllMenus", 4)
				&& permissions.check("setAllMenus", 9)) {
			document.setAllMenusShown(state);
		}
	}

	public boolean isAllMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllMenus()");
		}
		if (isReady6()) {
			return document.isAllMenusShown();
		}
		return false;
	}


	
	

	/**
	 * Returns "" until ready. The same holds for getCompany and getCopyright. Each passes true to
	 * the viewer.
	 */
	public final String getVersion() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getVersion()");
		}
		if (isReady6()) {
			return document.getVersionText(true);
		} else {
			return "";
		}
	}

	public final String getCompany() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCompany()");
		}
		if (isReady6()) {
			return document.getCompanyText(true);
		} else {
			return "";
		}
	}

	public final String getCopyright() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCopyright()");
		}
		if (isReady6()) {
			return document.getCopyrightText(true);
		} else {
			return "";
		}
	}

	/**
	 * Requires the readiness check and the check with code 1. Both failures return "" rather than
	 * null.
	 */
	public final String getCacheFile() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheFile()");
		}
		if (isReady6() && permissions.check("getCacheFile", 1)) {
			return document.getCacheFileName();
		} else {
			return "";
		}
	}
  
	/**
	 * Unlike getCacheFile, this returns null when not ready, when permission is denied, or when no
	 * CacheDirectory instance exists for logName. The result is traced either way.
	 */
	public final String getCacheRoot() {
		String val = null;
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheRoot()");
		}
		ji.fileio.CacheDirectory cdir;
		if (isReady6() && permissions.check("getCacheRoot", 1)) {
			cdir = ji.fileio.CacheDirectory.getInstance(logName);
			if (cdir != null) {
				val = cdir.getRootPath();
			}
		}
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheRoot() result: "+val);
		}
		return val;
	}


	
	public void setAppletBorder(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAppletBorder("+state+")");
		}
		if (isReady6()) {
			document.setAppletBorderShown(state);
		}
	}

	public boolean isAppletBorder() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAppletBorder()");
		}
		if (isReady6()) {
			return document.isAppletBorderShown();
		} else {
			return false;
		}
	}
	/**
	 * There is no isReady6() check on this or on getYScroll and setYScroll. document must already
	 * be set, or the call throws NullPointerException.
	 */
	public int getXScroll() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getXScroll()");
		}
		return document.getXScrollPosition();
	}

	public int getYScroll() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getYScroll()");
		}
		return document.getYScrollPosition();
	}

	public void setYScroll(int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setYScroll("+yPos+")");
		}
		document.setYScrollPosition(yPos);
	}

	/**
	 * Keeps the current zoom and moves only the scroll position. The fit flag is re-read from
	 * settings on every call, so later changes to FIT_MODE take effect.
	 */
	public void setXYScroll(int xPos, int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setXYScroll("+xPos+", "+yPos+")");
		}
		if (isReady6()) {
			boolean fit = settings.getFlag(DocumentParameters.FIT_MODE);
			document.applyScrollZoom(document.createScrollZoom(document.getCurrentZoom(), xPos, yPos, fit), true);
		}
	}

	/**
	 * Same as setXYScroll, but zoom is given by the caller instead of the current value.
	 */
	public void setZoomAndXYScroll(double zoom, int xPos, int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setZoomAndXYScroll("+zoom+", "+xPos+", "+yPos+")");
		}
		if (isReady6()) {
			boolean fit = settings.getFlag(DocumentParameters.FIT_MODE);
			document.applyScrollZoom(document.createScrollZoom(zoom, xPos, yPos, fit), true);
		}
	}

	public final void setZoomRate( double rate) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setZoomRate("+rate+")");
		}
		if (isReady6()) {
			document.setZoomRate(rate);
		}
	}

	public final double getZoomRate() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getZoomRate()");
		}
		if (isReady6()) {
			return document.getZoomRate();
		} else {
			// Fixed value reported while the viewer is not ready. It is not read from the viewer.
			return 25.0;
		}
	}

}
