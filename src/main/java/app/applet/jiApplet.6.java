package app.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.Locale;

import ji.applet.support.ShutdownSupport;
import app.awt.ComponentUtils;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolItem;
import ji.document.pool.cache.DocumentPool;
import ji.document.pool.cache.PooledDocument;
import ji.ext.jiQuickStart;
import app.font.FontDefaults;
import app.font.FontFactory;
import app.graphic.MessageDialogs;
import ji.fileio.CacheDirectory;
import ji.fileio.DocumentStore;
import ji.logging.jiLogger;
import version.res.Messages;
import version.res.ResourceLoader;
import app.util.ConfigStore;
import app.util.DefaultColorScheme;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;
import ji.v1event.EventQueue2;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Applet that hosts one DocumentViewer. Each String field holds a raw applet parameter, and null
 * means the parameter was not given, so the viewer default is kept.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
  private final int invalidIndex = -1;
  private DocumentViewer document = null;
  private PooledDocument pool = null;
  static DocumentPool sharedPool;
  private boolean documentPoolEnabled = false;
  private String language = null;
  private String optionalValue = null;
  private String menuLimit = null;
  private String scale = null;
  private String secondaryValue;
  private String contentUrl = null;
  private String openInNewWindow = null;
  private String auxiliaryValue = null;
  private String[] contentUrls = null;
  private String[] optionalValues = null;
  private String[] preloadedItems = null;
  private String[] secondaryValues = null;
  private String customValue = null;
  private String pendingValue = null;
  private String initialValue = null;
  private String[] auxiliaryValues = null;
  private String storedValue = null;
  private String[] pendingValues = null;
  private MainWindow holder = new MainWindow();
  private String rowColumnHeaders = null;
  private String[] cachedLines = null;
  private String[] initialValues = null;
  private String[] storedValues = null;
  private String startPage = null;
  private String[] primaryFiles = null;
  private String[] secondaryFiles = null;
  private String primaryFile = null;
  private String secondaryFile = null;
  private String savedValue = null;
  private String[] savedValues = null;
  private String[] customValues = null;
  private String[] bar1ButtonParams = null;
  private String[] bar2ButtonParams = null;
  private String[] bar3ButtonParams = null;
  private String[] bar4ButtonParams = null;
  private String formulaBar = null;
  private String fontSize = null;
  private String fontName = null;
  private String fontBold = null;
  private String fontColor = null;
  private String fontStyle = null;
  private String fontSpacing = null;
  private String printStickyNotesText = null;
  private String printStickyNotes = null;
  private String autoSave = null;
  private String autoSaveInterval = null;
  private String lockAnnotations = null;
  private String keepState = null;
  private String invert = null;
  private String pageNavigator = null;
  private String[] pageRotationParams = null;
  private String smoothText = null;
  private String viewerWidth = null;
  private String viewerHeight = null;
  private String zoomLens = null;
  private String pageGap = null;
  private String magnifier = null;
  private String zoomArea = null;
  private String crop = null;
  private String spareValue = null;
  private String reserveValue = null;
  private String zoomMin = null;
  private String zoomMax = null;
  private String startupCommand = null;
  private String startupCommandDelay = null;
  private String clearClipboard = null;
  private String zoomAreaAllowed = null;
  private String cropAllowed = null;
  private String pageSlider = null;
  private String selectAll = null;
  private String fileButtons = null;
  private String pageColor = null;
  private String borderColor = null;
  private String selectMenu = null;
  private String clipboardMenu = null;
  private String extraValue = null;
  private String contextMenu = null;
  private String popupMenu = null;
  private String eventHandlerParam = null;
  private String eventHandler = null;
  private String serverEventInterest = null;
  private String serverEventHandler = null;
  private String serverFileMonitor = null;
  private String logHandler = null;
  private String watermark = null;
  private String alternateValue = null;
  private String backupValue = null;
  private String defaultValue = null;
  private String resourcePath = null;
  private String fieldText = null;
  private String cache = null;
  private String adjustBars = null;
  private String menuBar = null;
  private String viewMenu = null;
  private String annotationMenu = null;
  private String fileMenu = null;
  private String printMenu = null;
  private String allMenus = null;
  private String zoomLevel = null;
  private String horizontalScroll = null;
  private String verticalScroll = null;
  private String cachePath = null;
  private String autoRedraw = null;
  private String pendingFlag = null;
  private String brightness = null;
  private String contrast = null;
  private String luminance = null;
  private String thumbnails = null;
  private String thumbnailColumns = null;
  private String bufferSize = null;
  private String thumbnailWidth = null;
  private String thumbnailHeight = null;
  private String displayMode = null;
  private String fontScale = null;
  private String fontQuality = null;
  private String copyEnabled = null;
  private String pasteEnabled = null;
  private String cutEnabled = null;
  private String deleteEnabled = null;
  private String fileTools = null;
  private String openFile = null;
  private String closeFile = null;
  private String saveFile = null;
  private String editMenu = null;
  private String newWindow = null;
  private String aboutButton = null;
  private String helpButton = null;
  private String helpURL = null;
  private String helpTarget = null;
  private String fitWidth = null;
  private String rotateEnabled = null;
  private String zoomEnabled = null;
  private String zoom100 = null;
  private String zoom = null;
  private String firstPageButton = null;
  private String previousPageButton = null;
  private String nextPageButton = null;
  private String lastPageButton = null;
  private String gotoPageButton = null;
  private String buttonBar = null;
  private String toolbarButtons = null;
  private String allTools = null;
  private String annotationButtons = null;
  private String pageInfoButton = null;
  private String navigationButtons = null;
  private String invertDeferred = null;
  private String invertEnabled = null;
  private String zoomInButton = null;
  private String zoomOutButton = null;
  private String pageNav = null;
  private String pageSelect = null;
  private String fitPageButton = null;
  private String fitWidthButton = null;
  private String quickStartAllowed = null;
  private boolean closed = false;
  private String annotationEdit = null;
  private String scrollButton = null;
  private String printEnabled = null;
  private String printSetupButton = null;
  private String stickyNotes = null;
  private String monoPrint = null;
  private String printOption = null;
  private String annotateMode = null;
  private String layoutOptions = null;
  private String viewEnabled = null;
  private String exportButton = null;
  private String infoButton = null;
  private String annotationButton = null;
  private String pageBorder = null;
  private String propertiesButton = null;
  private String zoomLock = null;
  private String zoomDeferred = null;
  private String backColor = null;
  private String accentColor = null;
  private String activeColor = null;
  private String activeColor1 = null;
  private String activeColor2 = null;
  private String states = null;
  private String formEditable = null;
  private String progressBar = null;
  private String traceFinalize = null;
  private String statusText = null;
  private String viewMode = null;
  private String preloadPages = null;
  private String flip = null;
  private String pageMargin = null;
  private String viewMargins = null;
  private String scrollbars = null;
  private String edges = null;
  private String links = null;
  private String fitMode = null;
  private String statusBar = null;
  private String scrollLock = null;
  private String pageBorders = null;
  private String pageNumbers = null;
  private String loop = null;
  private String toolbarStyle = null;
  private String autoPaging = null;
  private String autoPagingAlways = null;
  private String autoPagingTime = null;
  private String spareText = null;
  private String measurementUnits = null;
  private String angleUnits = null;
  private String symbolFont = null;
  private String fallbackFont = null;
  PageList itemList;

  // Called to set up the viewer document, apply the applet parameters in
  // order and open the first document.
  public void initializeImage(boolean isNotRestart,
			      DocumentStore input,
			      DocumentParameters startParameters) {

    GeneralUtil.initContext(this);

    // startFailed stays true unless the document already existed or the license check passes. The
    // finally block relies on it to restart the command processor and turn tracing off.
    // creatingDocument marks the window in which a failure shows the localized startup error.
    boolean initDone = false;
    boolean startFailed = true;
    boolean creatingDocument = false;

    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
      jiLogManager.logText(logName, "jiStartInit1");
    }

    try {
      applyProductInfo();

      try {
	if (replaceText != null) {
	  for (int index = 0; index < replaceText.length; index++) {
	    try {
	      // Each entry is split at the first "=", so "a=b=c" sets key "a" to "b=c". An entry with
	      // no "=" gives -1 here, so substring throws and only that entry is skipped.
	      int pos = replaceText[index].indexOf("=");
	      Messages.setText(GeneralUtil.unquote(replaceText[index].substring(0, pos)),
		  GeneralUtil.unquote(replaceText[index].substring(pos + 1)));
	    }
	    catch (Exception ex) {
	      // ignore bad text.
	    }
	  }
	}
      }
      catch (Exception ex) {
      }

      destroyed = false;

      URL codebase = getCodeBase();

      try {
	// This is a JVM-wide system property, so it also affects other applets in the same VM.
	if (noDirectDraw != null) {
	  // only do this if set in the applet parameters, otherwise accept browser choice or default
	  System.getProperties().put("sun.java2d.noddraw", noDirectDraw);
	}
      }
      catch (Exception nd) {
	nd.printStackTrace();
      }

      loadCookies();

      GeneralUtil.setAdEnabled(true);

      boolean logTrace = jiLogManager.isTrace();
      if (traceFinalize != null) {
	jiLogManager.setTraceFinalize(parseBooleanParam(traceFinalize));
      }

      String laf = null;
      try {
	laf = getParameterWithDefault("SwingLookAndFeel", null);
      }
      catch (Exception lg) {
      }

      if (laf != null && PlatformInfo.isPrintSupportedCached()) {
	applyLookAndFeel(laf);
      }

      if (!closed) {
	if (quickStartAllowed != null) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: setting to " + parseBooleanParam(quickStartAllowed));
	  }
	  // When quickStartAllowed is absent, QUICK_START is explicitly set to false, so a value left
	  // in ConfigStore from earlier is never reused.
	  ConfigStore.setBoolean(DocumentParameters.QUICK_START,
		parseBooleanParam(quickStartAllowed), logName);
	}
	else if (!closed) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: disabling qs");
	  }
	  ConfigStore.setBoolean(DocumentParameters.QUICK_START, false, logName);
	}

	if (helpURL != null) {
	  settings.setParameter(DocumentParameters.HELP_IN_APPLET, false);
	}

	if (toolbarStyle != null) {
	  GeneralUtil.setTimeout(parseIntParam(toolbarStyle));
	}

	// This runs after the toolbarStyle value, so without CUSTOM_STYLE the timeout is always 2,
	// whatever toolbarStyle says.
	if (!settings.getParameter(DocumentParameters.CUSTOM_STYLE)) {
	  GeneralUtil.setTimeout(2);
	}

	if (backColor != null && !closed) {
	  try {
	    Environment.getInstance().setBackColor(backColor);
	    // The applet's own background follows backColor only under the default colour scheme.
	    if (Environment.getColorScheme(logName) instanceof DefaultColorScheme) {
	      setBackground(GeneralUtil.parseColor(backColor));
	    }
	  }
	  catch (Exception be) {
	    // ignore since we always need to complete applet startup
	  }
	}

	// activeColor1 takes precedence over activeColor.
	if (activeColor1 != null) {
	  try {
	    Environment.getInstance().setActiveColor(activeColor1);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}
	else if (activeColor != null) {
	  try {
	    Environment.getInstance().setActiveColor(activeColor);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}

	if (activeColor2 != null) {
	  try {
	    Environment.getInstance().setActiveColor2(activeColor2);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}
      }

      // forceInit makes the initPending-gated blocks below run again.
      if (forceInit) {
	initPending = true;
      }

      if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	  || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	jiLogManager.logText(logName, "jiStartInit2");
      }

      // An existing document means this is a repeated start. Only the view mode is reapplied here,
      // and start counts as successful.
      if (document != null) {
	startFailed = false;

	if (viewMode != null) {
	  document.setViewMode(parseIntParam(viewMode));
	}
      }
      else {
	getSize();

	jiLogManager.showClose = jiLogManager.isTrace(38);
	jiLogManager.monitorWaitLoops = jiLogManager.isTrace(38);

	if (eventHandler != null && !closed) {
	  if (eventFilterTable == null) {
	    eventFilterTable = new ObjectList("jiApplet-jsEventList");
	  }
	  // Interest is cleared before it is applied, so a repeated initialisation replaces the
	  // registered events rather than adding to them. Client events use -1 and server events use
	  // 1. Each table is created once and kept.
	  clearEventInterestFor(-1, eventFilterTable);
	  applyEventsInterest(eventHandler, -1, eventFilterTable);
	}
	else if (eventHandlerParam != null && !closed) {
	  jiLogManager.logText(logName, "The eventHandler parameter has been set but no events have been registered as being of interest.");
	  jiLogManager.logText(logName, "Use the eventInterest parameter to specify events you wish to register an interest in and receive events for.");
	}

	if (serverEventInterest != null && !closed) {
	  if (eventAcceptTable == null) {
	    eventAcceptTable = new ObjectList("jiApplet-serverEventList");
	  }
	  clearEventInterestFor(1, eventAcceptTable);
	  applyEventsInterest(serverEventInterest, 1, eventAcceptTable);
	}
	else if (serverEventHandler != null && !closed) {
	  jiLogManager.logText(logName, "The serverEventHandler parameter has been set but no events have been registered as being of interest.");
	  jiLogManager.logText(logName, "Use the serverEventInterest parameter to specify events you wish to register an interest in and receive events for.");
	}

	if (!closed) {
	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit3");
	  }

	  if (jiLogManager.isTraceTime()) {
	    jiLogManager.logTime(logName, "Start2");
	  }

	  if (document != null) {
	    document.setActive(false);
	  }
	}

	// Stays true until the document exists and its layout is set. An exception before then makes
	// the finally block show the startup error message.
	creatingDocument = true;

	Applet outerApplet = getActualApplet();

	if (outerApplet == null && jiLogManager.isTrace(1)) {
	  jiLogManager.logText(logName, "QuickStart Applet: actual applet is null");
	}

	if (documentPoolEnabled) {
	  CacheDirectory cacheDirectory = CacheDirectory.forName(logName);

	  DocumentPoolItem poolItem = new DocumentPoolItem(this, this, input, resourcePath, cacheDirectory, logName, null, false,
		    new jiLogger() {
			public void log(String message) {
			    System.out.println(message);
			}

			public void log(String message, Throwable error) {
			    System.out.println(message);
			    error.printStackTrace();
			}
		    }, encryptedMode);

	  pool = getAppletPool().acquire(poolItem);

	  if (pool != null) {
	    document = pool.getDocument();
	    if (document != null) {
	      // A pooled document is reused only if it could be detached from its previous parent.
	      // Otherwise document is set back to null and a new one is created below.
	      if (ComponentUtils.detach(logName, document)) {
		document.invalidate();

		// Queued events for this id are cleared before the document is registered again, so events
		// raised for the previous user are not delivered to this applet. The id is first made
		// non-persistent if it is still registered.
		String previousId = document.getDocumentId();
		if (GeneralUtil.isRegistered(previousId)) {
		  GeneralUtil.setPersistent(previousId, false);
		}

		EventQueue2.clearEvents(document.getDocumentId());
		GeneralUtil.register((Object) document, document.getDocumentId());
	      }
	      else {
		document = null;
	      }
	    }
	  }
	  else if (jiLogManager.isTrace(11)) {
	    jiLogManager.logText(logName, "Failure creating pooled document");
	  }
	}

	if (!settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	  String layout = settings.getParameter(DocumentParameters.BROWSER_LAYOUT);

	  // Without a checked layout, "modern" or "undefined" switches the environment to the modern
	  // layout.
	  if ("modern".equals(layout) || "undefined".equals(layout)) {
	    Environment.getInstance().setModernLayout(true);
	  }
	}

	Environment.registerApplet(this, logName);

	// A wrapping outer applet is registered in addition to this one.
	if (outerApplet != null && outerApplet != this) {
	  Environment.registerApplet(outerApplet, logName);
	}

	// Create document if not already created via the document pool
	if (document == null) {
	  document = createDocument(true, outerApplet, this, input, resourcePath, null, cachePath, logName, encryptedMode);
	}

	document.setClosed(closed);

	// Stays true from here to the end of a successful start, where it is cleared and
	// resumeProcessing runs. If the viewer does not start, it is never cleared here.
	document.helpPrepared = true;

	// document should be in this layout mode before anything else happens
	if (language != null) {
	  // Locale.ENGLISH keeps lowercasing independent of the default locale.
	  document.changeLayout(language.toLowerCase(Locale.ENGLISH));
	}

	creatingDocument = false;

	if (ConfigStore.getBoolean(DocumentParameters.QUICK_START, logName)) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: quickStartAllowed = " + ConfigStore.getBoolean(DocumentParameters.QUICK_START, logName));
	  }
	  if (jiQuickStart.isAvailable(logName)) {
	    if (jiLogManager.isTrace(1)) {
	      jiLogManager.logText(logName, "QuickStart Applet: quickStartAvailable = true");
	    }
	    initQuickstart();
	  }
	  else if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: quickStartAvailable = false");
	  }
	}
	if (jiLogManager.isTrace(1)) {
	  jiLogManager.logText(logName, "QuickStart Applet: helper = " + quickStart);
	}

	// A closed viewer is reopened instead of receiving the label, preload and button setup, so
	// initDone stays false.
	if (closed) {
	  reopen();
	}
	else {
	  if (jiLogManager.isTraceTime()) {
	    jiLogManager.logTime(logName, "Start3");
	  }

	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit3A");
	  }

	  if (errorText != null) {
	    try {
	      for (int index = 0; index < errorText.length; index++) {
		document.setLabel3(errorText[index]);
	      }
	    }
	    catch (Exception e) {
	    }
	  }

	  if (cachedLines != null) {
	    String paths[] = new String[cachedLines.length];
	    for (int index = 0; index < cachedLines.length; index++) {
	      paths[index] = GeneralUtil.getUrlObject(getFileBase(), cachedLines[index], logName).toString();
	    }
	    ResourceLoader.preload(paths);
	  }

	  boolean buttons = false;

	  // refreshButtons runs only if bars 1 to 3 added buttons. Bar 4 goes through addButtons and
	  // does not set the flag.
	  if (bar1ButtonParams != null) {
	    for (int index = 0; index < bar1ButtonParams.length; index++) {
	      document.addButton(bar1ButtonParams[index], 1);
	    }
	    buttons = true;
	  }

	  if (bar2ButtonParams != null) {
	    for (int index = 0; index < bar2ButtonParams.length; index++) {
	      document.addButton(bar2ButtonParams[index], 2);
	    }
	    buttons = true;
	  }

	  if (bar3ButtonParams != null) {
	    for (int index = 0; index < bar3ButtonParams.length; index++) {
	      document.addButton(bar3ButtonParams[index], 3);
	    }
	    buttons = true;
	  }

	  if (bar4ButtonParams != null) {
	    document.addButtons(bar4ButtonParams);
	  }

	  if (buttons) {
	    document.refreshButtons();
	  }

	  initDone = true;
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit4");
	}

	document.setFileBase(getFileBase());

	if (preloadPages != null) {
	  document.setPreloadPages(parseBooleanParam(preloadPages));
	}
      }

      // A closed viewer only retries startViewer. The full parameter pass below runs when this
      // call finished the setup, on reload, on first start or when forceInit is set.
      if (closed) {
	if (initPending && document.startViewer(this)) {
	  initPending = false;
	}
      }
      else if (initDone || GeneralUtil.isReloading(logName) || isNotRestart || forceInit) {
	if (initPending) {
	  borderLayout = GeneralUtil.useBorderLayout();

	  // With a null layout the container does not size the viewer. updateViewerBounds is queued
	  // further down for that.
	  if (borderLayout) {
	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(document, "Center");
	  }
	  else {
	    getContentPane().setLayout(null);
	    getContentPane().add(document);
	  }

	  if (viewMode != null) {
	    document.setViewMode(parseIntParam(viewMode));
	    // View mode 1 also sets MEMORY_LIMIT to 209715200, which is 200 × 1024 × 1024.
	    if (parseIntParam(viewMode) == 1) {
	      document.setSetting(DocumentParameters.MEMORY_LIMIT, 209715200L);
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit5");
	}

	if (statusText != null) {
	  document.setStatusText(statusText);
	}

	// An empty colour string is treated like an absent parameter.
	if (pageColor != null && !GeneralUtil.isEmpty(pageColor)) {
	  document.setPageColor(GeneralUtil.parseColor(pageColor));
	}

	if (borderColor != null && !GeneralUtil.isEmpty(borderColor)) {
	  document.setBorderColor(GeneralUtil.parseColor(borderColor));
	}

	if (scrollLock != null) {
	  document.setScrollLock(parseBooleanParam(scrollLock));
	}

	if (loop != null) {
	  boolean startLoop = parseBooleanParam(loop);
	  document.setLoop(startLoop);
	  // Turning looping off also clears LOOP_ENABLED in ConfigStore. Turning it on affects only
	  // this document.
	  if (!startLoop) {
	    ConfigStore.setBoolean(DocumentParameters.LOOP_ENABLED, false, logName);
	  }
	}

	if (autoPaging != null) {
	  int waitTime = 0;
	  if (autoPagingTime != null) {
	    waitTime = parseIntParam(autoPagingTime);
	  }
	  document.setAutoPaging(parseBooleanParam(autoPaging), waitTime, false);
	}

	if (autoPagingAlways != null) {
	  document.setAutoPagingAlways(parseBooleanParam(autoPagingAlways));
	}

	if (pageNumbers != null) {
	  document.setSetting(DocumentParameters.PAGE_NUMBERS, parseBooleanParam(pageNumbers));
	}

	if (pageBorders != null) {
	  document.setSetting(DocumentParameters.PAGE_BORDERS, parseBooleanParam(pageBorders));
	}

	// The override flag records whether the parameter was given. Without it the viewer decides on
	// progress bar visibility itself.
	if (progressBar != null) {
	  document.setProgressBarOverride(true);
	  document.setProgressBarVisible(parseBooleanParam(progressBar));
	}
	else {
	  document.setProgressBarOverride(false);
	}

	if (textFont != null) {
	  FontFactory.setTextFont(textFont);
	}

	if (textFontHeight != null) {
	  FontFactory.setTextFontHeight(parseIntParam(textFontHeight));
	}

	if (displayMode != null) {
	  DocumentViewer.setDisplayMode(parseIntParam(displayMode));
	}

	if (fontQuality != null) {
	  FontFactory.setQuality(parseIntParam(fontQuality));
	}

	if (logTrace) {
	  GeneralUtil.showTraceInfo(this, null, null, logName);
	}

	// When the settings ask for auto paging at start, paging is switched on regardless of the
	// autoPaging parameter. The wait is 0 unless autoPagingTime is given.
	if (document.getSetting(DocumentParameters.AUTO_PAGING)
	    && document.getSetting(DocumentParameters.AUTO_PAGING_START)) {
	  int waitTime = 0;
	  if (autoPagingTime != null) {
	    waitTime = parseIntParam(autoPagingTime);
	  }
	  document.setAutoPaging(true, waitTime, false);
	}

	if (annotationDefaultLineColor != null) {
	  for (int index = 0; index < annotationDefaultLineColor.length; index++) {
	    document.addDefaultLineColor(annotationDefaultLineColor[index]);
	  }
	}

	if (annotationDefaultFillColor != null) {
	  for (int index = 0; index < annotationDefaultFillColor.length; index++) {
	    document.addDefaultFillColor(annotationDefaultFillColor[index]);
	  }
	}

	if (annotationInputKeyMapping != null) {
	  GeneralUtil.setLocaleUrl(annotationInputKeyMapping, logName);
	}

	if (annotationAllowHideAll != null) {
	  document.setAnnotationHideAll(parseBooleanParam(annotationAllowHideAll));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit6a");
	}

	if (ConfigStore.getBoolean(DocumentParameters.DISABLE_SCROLLING, logName)) {
	  document.setScrollingEnabled(false);
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit6b");
	}

	if (thumbnailWidth != null) {
	  document.setThumbnailWidth(parseIntParam(thumbnailWidth));
	}

	if (thumbnailHeight != null) {
	  document.setThumbnailHeight(parseIntParam(thumbnailHeight));
	}

	if (thumbnails != null) {
	  document.setThumbnailsShown(parseBooleanParam(thumbnails));
	}

	if (thumbnailColumns != null) {
	  document.setThumbnailColumns(parseIntParam(thumbnailColumns));
	}

	if (bufferSize != null) {
	  int defaultBufferSize = 102400;
	  if (parseIntParam(bufferSize) < defaultBufferSize) {
	    int minimumSize = defaultBufferSize;
	  }
	  DocumentViewer viewer = document;
	  DocumentViewer.setBufferSize((long) parseIntParam(bufferSize));
	}

	if (initPending) {
	  if (eventFilterTable != null && eventFilterTable.contains("68")) {
	    document.setFieldChooser(true);
	  }

	  if (buttonBar != null) {
	    document.setButtonBarShown(parseBooleanParam(buttonBar));
	  }

	  if (toolbarButtons != null) {
	    // A short list leaves the remaining flags false, and entries past the eleventh are
	    // ignored. For example, "true,false" enables only the first button. The annotation and
	    // navigation lists work the same way.
	    boolean pp[] = GeneralUtil.parseBooleans(toolbarButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setToolbarButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }

	  if (annotationButtons != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(annotationButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setAnnotationButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }

	  if (navigationButtons != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(navigationButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setNavigationButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }
	}

	if (layoutOptions != null) {
	  String params[] = GeneralUtil.splitList(layoutOptions);
	  if (params != null) {
	    boolean values[] = new boolean[7];
	    for (int index = 0; index < params.length; index++) {
	      // Keywords are matched case-insensitively and unknown ones are ignored. Any option not
	      // named is false. For example, "Thumbs,left" sets only values[1] and values[3].
	      if (params[index].toLowerCase(Locale.ENGLISH).equals("page")) {
		values[0] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("thumbs")) {
		values[1] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("twopage")) {
		values[2] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("left")) {
		values[3] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("bottom")) {
		values[4] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("right")) {
		values[5] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("top")) {
		values[6] = true;
	      }
	    }
	    document.setLayoutOptions(values[0], values[1], values[2], values[3],
		values[4], values[5], values[6]);
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit7");
	}

	if (cache != null) {
	  GeneralUtil.cacheEnabled = parseBooleanParam(cache);
	}

	if (fieldText != null) {
	  document.setFieldText(fieldText);
	}

	configureDocument(codebase, document);

	if (pageRotationParams != null) {
	  int pagerotations[] = new int[pageRotationParams.length];
	  for (int index = 0; index < pageRotationParams.length; index++) {
	    // A rotation that cannot be parsed becomes 0.
	    pagerotations[index] = GeneralUtil.parseInt(pageRotationParams[index], 0);
	  }
	  document.setPageRotations(pagerotations);
	}

	if (scale != null) {
	  // A scale that cannot be parsed becomes 25.0.
	  document.setScale(GeneralUtil.parseDouble(scale, 25.0));
	}

	// These three come from startParameters, not from the applet's own settings.
	document.setTooltipsShown(startParameters.getParameter(DocumentParameters.TOOLTIPS));
	document.setToolbarTextShown(startParameters.getParameter(DocumentParameters.TOOLBAR_TEXT));
	document.setMenuBarShown(startParameters.getParameter(DocumentParameters.MENU_BAR));

	if (initPending && keepState != null) {
	  document.setKeepState(parseBooleanParam(keepState));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit9");
	}

	if (statusBar != null) {
	  document.setStatusBarShown(parseBooleanParam(statusBar));
	}

	if (scrollbars != null) {
	  document.setScrollbarsShown(parseBooleanParam(scrollbars));
	}

	if (fitMode != null) {
	  document.setFitMode(fitMode);
	}

	if (edges != null) {
	  edgeFlag = parseBooleanParam(edges);
	  document.setEdgeFlag(edgeFlag);
	}

	// links is applied only when edgeFlag is true. edgeFlag is a field, so a value left by an
	// earlier initialisation counts when edges is not given this time. Permissions are reset to
	// null before the link setting.
	if (links != null && edgeFlag) {
	  document.setPermissions((DocumentViewer.Permissions) null);
	  document.setLink(parseBooleanParam(links));
	}

	if (flip != null) {
	  document.setFlip(parseBooleanParam(flip));
	}

	if (lockAnnotations != null) {
	  document.setSetting(DocumentParameters.LOCK_ANNOTATIONS, parseBooleanParam(lockAnnotations));
	}

	// autoSave alone uses an interval of 0. autoSaveInterval alone turns auto save on.
	if (autoSave != null && autoSaveInterval != null) {
	  document.setAutoSave(parseBooleanParam(autoSave), parseIntParam(autoSaveInterval));
	}
	else if (autoSave != null) {
	  document.setAutoSave(parseBooleanParam(autoSave), 0);
	}
	else if (autoSaveInterval != null) {
	  document.setAutoSave(true, parseIntParam(autoSaveInterval));
	}

	if (formulaBar != null) {
	  document.setFormulaBar(parseBooleanParam(formulaBar));
	}

	if (rowColumnHeaders != null) {
	  document.setRowColumnHeaders(parseBooleanParam(rowColumnHeaders));
	}

	if (fontName != null) {
	  FontFactory.setFontName(fontName);
	}

	if (fontSize != null) {
	  FontFactory.setFontSize(parseIntParam(fontSize));
	}

	if (fontBold != null) {
	  FontFactory.setBold(parseBooleanParam(fontBold));
	}

	if (fontColor != null) {
	  FontFactory.setFontColor(fontColor);
	}

	if (fontStyle != null) {
	  FontFactory.setFontStyle(parseIntParam(fontStyle));
	}

	if (fontSpacing != null) {
	  FontFactory.setFontSpacing(parseIntParam(fontSpacing));
	}

	// Sticky notes and their text are printed unless a parameter turns them off.
	if (printStickyNotesText != null) {
	  document.setPrintStickyNotesText(parseBooleanParam(printStickyNotesText));
	}
	else {
	  document.setPrintStickyNotesText(true);
	}

	if (printStickyNotes != null) {
	  document.setPrintStickyNotes(parseBooleanParam(printStickyNotes));
	}
	else {
	  document.setPrintStickyNotes(true);
	}

	if (invert != null) {
	  document.setInverted(parseBooleanParam(invert));
	}

	// A non-empty FIELD_NAVIGATION setting forces FORM_EDITABLE to true. The formEditable value is
	// used only when that setting is empty.
	if (formEditable != null) {
	  // if field navigation is not enabled then allow form values to be
	  // modified.
	  if (!GeneralUtil.isEmpty(document.getSetting(DocumentParameters.FIELD_NAVIGATION))) {
	    ConfigStore.setBoolean(DocumentParameters.FORM_EDITABLE, true, logName);
	  }
	  else {
	    ConfigStore.setBoolean(DocumentParameters.FORM_EDITABLE,
		  parseBooleanParam(formEditable), logName);
	  }
	}

	if (zoomArea != null) {
	  document.setZoomAreaMode(parseBooleanParam(zoomArea));
	}

	if (crop != null) {
	  document.setCropMode(parseBooleanParam(crop));
	}

	if (drawMode != null) {
	  document.setDrawMode(parseBooleanParam(drawMode));
	}

	if (fontScale != null) {
	  FontFactory.setFontScale(parseDoubleParam(fontScale));
	}

	if (fallbackFont != null) {
	  FontFactory.setFallbackFont(fallbackFont);
	}

	// Both fontQuality and labelQuality call setQuality. When both are given, labelQuality is
	// applied later and wins.
	if (labelQuality != null) {
	  FontFactory.setQuality(parseIntParam(labelQuality));
	}

	if (symbolFont != null) {
	  FontFactory.setSymbolFont(symbolFont);
	}

	if (initPending) {
	  if (itemList != null && itemList.size() > 0) {
	    document.setItemsPresent(true);
	    if (settings.getParameter(DocumentParameters.PRELOAD_ITEMS)) {
	      if (preloadedItems != null) {
		document.loadItems((Object[]) preloadedItems, true);
	      }
	      else if (settings.getParameter(DocumentParameters.PREPARE_ITEMS)) {
		synchronized (itemList) {
		  int count = itemList.size();
		  for (int index = 0; index < count; index++) {
		    prepareItem(itemList, index, true);
		  }
		}
		document.loadItemList(itemList, false);
	      }
	      else {
		document.loadItems((Object[]) itemList.toArray(), false);
	      }
	    }
	  }

	  if (copyEnabled != null) {
	    document.setCopyEnabled(parseBooleanParam(copyEnabled));
	  }
	  if (pasteEnabled != null) {
	    document.setPasteEnabled(parseBooleanParam(pasteEnabled));
	  }
	  if (cutEnabled != null) {
	    document.setCutEnabled(parseBooleanParam(cutEnabled));
	  }
	  if (deleteEnabled != null) {
	    document.setDeleteEnabled(parseBooleanParam(deleteEnabled));
	  }
	  if (selectAll != null) {
	    document.setSelectAllEnabled(parseBooleanParam(selectAll));
	  }
	}

	if (clearClipboard != null) {
	  GeneralUtil.clearClipboardOnClose = parseBooleanParam(clearClipboard);
	}

	if (zoomAreaAllowed != null) {
	  // The active mode is switched off before the feature is disallowed, so it cannot stay on
	  // once it is no longer allowed. The same order is used for crop below.
	  boolean allowed = parseBooleanParam(zoomAreaAllowed);
	  if (!allowed) {
	    document.setZoomAreaMode(false);
	  }
	  document.setZoomAreaAllowed(allowed);
	}

	if (cropAllowed != null) {
	  boolean allowed = parseBooleanParam(cropAllowed);
	  if (!allowed) {
	    document.setCropMode(false);
	  }
	  document.setCropAllowed(allowed);
	}

	if (magnifier != null) {
	  document.setMagnifier(parseBooleanParam(magnifier));
	}

	if (pageSlider != null) {
	  document.setPageSlider(parseBooleanParam(pageSlider));
	}

	if (fitWidth != null) {
	  document.setFitWidth(parseBooleanParam(fitWidth));
	}

	document.setHighQuality(document.getSetting(DocumentParameters.HIGH_QUALITY));

	if (helpURL != null) {
	  try {
	    // An empty help URL clears the help link. A bad URL is only printed.
	    if (GeneralUtil.isEmpty(helpURL)) {
	      document.setHelpUrl((URL) null, helpTarget);
	    }
	    else {
	      document.setHelpUrl((URL) GeneralUtil.getUrlObject(codebase, helpURL, logName), helpTarget);
	    }
	  }
	  catch (Exception e) {
	    e.printStackTrace();
	  }
	}

	if (initPending) {
	  if (helpButton != null) {
	    document.setHelpButton(parseBooleanParam(helpButton));
	  }
	  if (aboutButton != null) {
	    document.setAboutButton(parseBooleanParam(aboutButton));
	  }
	  // Rotate and zoom are enabled unless a parameter turns them off.
	  if (rotateEnabled != null) {
	    document.setRotateEnabled(parseBooleanParam(rotateEnabled));
	  }
	  else {
	    document.setRotateEnabled(true);
	  }
	  if (zoomEnabled != null) {
	    document.setZoomEnabled(parseBooleanParam(zoomEnabled));
	  }
	  else {
	    document.setZoomEnabled(true);
	  }
	  if (document.getPageCount() == 0 && fileButtons != null) {
	    document.setFileButtons(parseBooleanParam(fileButtons));
	  }
	}

	// Without the parameter the override is cleared, and the current default is written back
	// unchanged.
	if (annotationEdit != null) {
	  document.setAnnotationEditOverride(true);
	  document.setAnnotationEdit(parseBooleanParam(annotationEdit));
	  document.setAnnotationEditDefault(parseBooleanParam(annotationEdit));
	}
	else {
	  document.setAnnotationEditOverride(false);
	  document.setAnnotationEditDefault(document.isAnnotationEditDefault());
	}

	// Brightness is applied only if the settings allow it.
	if (brightness != null && document.getSetting(DocumentParameters.BRIGHTNESS_ALLOWED)) {
	  document.setBrightnessEnabled(parseBooleanParam(brightness));
	}

	// contrast takes precedence. luminance is read only when contrast is absent.
	if (contrast != null) {
	  document.setContrastEnabled(parseBooleanParam(contrast));
	}
	else if (luminance != null) {
	  document.setContrastEnabled(parseBooleanParam(luminance));
	}

	if (adjustBars != null) {
	  document.setAdjustBars(parseBooleanParam(adjustBars));
	}

	if (measurementUnits != null) {
	  applyMeasurementUnits(GeneralUtil.unquote(measurementUnits.toLowerCase()));
	}

	if (angleUnits != null) {
	  angleUnits = GeneralUtil.unquote(angleUnits.toLowerCase());
	  // Matching is by prefix after lowercasing and unquoting. "DMS..." gives 1, "rad..." gives 2,
	  // and anything else, including "degrees", gives 0. The field is overwritten with the
	  // normalized text.
	  if (angleUnits.startsWith("dms")) {
	    GeneralUtil.setAngleUnit(1);
	  }
	  else if (angleUnits.startsWith("rad")) {
	    GeneralUtil.setAngleUnit(2);
	  }
	  else {
	    GeneralUtil.setAngleUnit(0);
	  }
	}

	if (maxImageSize != null) {
	  // value is given as "width,height"
	  int pos = maxImageSize.indexOf(",");
	  if (pos >= 0) {
	    String widthText = maxImageSize.substring(0, pos);
	    String heightText = maxImageSize.substring(pos + 1);
	    if (document.usesScaleLimits()) {
	      DocumentViewer.setMaxScale(parseDoubleParam(widthText), parseDoubleParam(heightText));
	    }
	    else {
	      Dimension current = DocumentViewer.getMaxImageSize();
	      Dimension size = new Dimension(parseIntParam(widthText), parseIntParam(heightText));
	      if (size.width <= 0) {
		size.width = current.width;
	      }
	      if (size.height <= 0) {
		size.height = current.height;
	      }
	      DocumentViewer.setMaxImageSize(size);
	    }
	  }
	}

	if (historySize != null) {
	  GeneralUtil.setHistorySize(parseIntParam(historySize));
	}

	if (ConfigStore.getBoolean(DocumentParameters.ATTACH_LISTENERS, logName)) {
	  attachListeners(document);
	  attachMenus(document);
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit10");
	}

	if (initPending) {
	  if (menuBar != null) {
	    document.setMenuBarShown(parseBooleanParam(menuBar));
	  }
	  if (allMenus != null) {
	    document.setAllMenus(parseBooleanParam(allMenus));
	  }
	  if (viewMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(viewMenu);
	    if (pp != null) {
	      // Unlike the toolbar lists, missing menu entries default to true. A one-entry list
	      // "false" hides only the first item of the three.
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(1, values[0], values[1], values[2]);
	    }
	  }
	  if (annotationMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(annotationMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(4, values[0], values[1], values[2]);
	    }
	  }
	  if (fileMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(fileMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(8, values[0], values[1], values[2]);
	    }
	  }
	  if (printMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(printMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(24, values[0], values[1], values[2]);
	    }
	  }
	}

	if (zoomLevel != null) {
	  // Percentages are converted to 512ths with integer division, so 100 gives 512, 150 gives 768
	  // and 33 gives 168 (16896 / 100, truncated). The horizontal and vertical scroll values below
	  // use the same scale.
	  document.setZoom(parseIntParam(zoomLevel) * 512 / 100);
	}
	if (horizontalScroll != null) {
	  document.setHorizontalScroll(parseIntParam(horizontalScroll) * 512 / 100);
	}
	if (verticalScroll != null) {
	  document.setVerticalScroll(parseIntParam(verticalScroll) * 512 / 100);
	}
	if (autoRedraw != null) {
	  document.setAutoRedraw(parseBooleanParam(autoRedraw));
	}
	if (pendingFlag != null) {
	  document.setPendingFlag(parseBooleanParam(pendingFlag));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit11");
	}

	// Any zoom or scroll value forces auto redraw and the pending flag on. This comes after the
	// explicit autoRedraw and pendingFlag parameters, so it overrides a false given there.
	if (zoomLevel != null || horizontalScroll != null || verticalScroll != null) {
	  document.setAutoRedraw(true);
	  document.setPendingFlag(true);
	}

	// dirty is reset on every initialisation and set only from the modified parameter.
	dirty = false;
	if (title != null) {
	  document.setTitle(title);
	}
	if (modified != null) {
	  dirty = parseBooleanParam(modified);
	  document.setDirty(dirty);
	}

	if (initPending) {
	  if (fileTools != null) {
	    document.setFileToolsEnabled(parseBooleanParam(fileTools));
	  }
	  if (openFile != null) {
	    document.setOpenFileEnabled(parseBooleanParam(openFile));
	  }
	  if (closeFile != null) {
	    document.setCloseEnabled(parseBooleanParam(closeFile));
	  }
	  if (saveFile != null) {
	    document.setSaveEnabled(parseBooleanParam(saveFile));
	  }
	  if (newWindow != null) {
	    document.setNewWindowEnabled(parseBooleanParam(newWindow));
	  }
	  if (firstPageButton != null) {
	    document.setFirstPageButton(parseBooleanParam(firstPageButton));
	  }
	  if (previousPageButton != null) {
	    document.setPreviousPageButton(parseBooleanParam(previousPageButton));
	  }
	  if (nextPageButton != null) {
	    document.setNextPageButton(parseBooleanParam(nextPageButton));
	  }
	  if (lastPageButton != null) {
	    document.setLastPageButton(parseBooleanParam(lastPageButton));
	  }
	  // The goto-page button is honoured only for an empty document. Once pages exist it is always
	  // hidden. fileButtons is likewise applied only with no pages.
	  if (document.getPageCount() == 0) {
	    if (gotoPageButton != null) {
	      document.setGotoPageButton(parseBooleanParam(gotoPageButton));
	    }
	  }
	  else {
	    document.setGotoPageButton(false);
	  }
	  if (allTools != null) {
	    document.setAllToolsEnabled(parseBooleanParam(allTools));
	  }
	  if (pageInfoButton != null) {
	    document.setPageInfoButton(parseBooleanParam(pageInfoButton));
	  }
	  if (invertDeferred != null) {
	    document.setInvertDeferred(parseBooleanParam(invertDeferred));
	  }
	  if (invertEnabled != null) {
	    document.setInvertEnabled(parseBooleanParam(invertEnabled));
	  }
	  if (zoomInButton != null) {
	    document.setZoomInButton(parseBooleanParam(zoomInButton));
	  }
	  if (zoomOutButton != null) {
	    document.setZoomOutButton(parseBooleanParam(zoomOutButton));
	  }
	  if (pageNav != null) {
	    document.setPageNavEnabled(parseBooleanParam(pageNav));
	  }
	  if (pageSelect != null) {
	    document.setPageSelectEnabled(parseBooleanParam(pageSelect));
	  }
	  if (fitPageButton != null) {
	    document.setFitPageButton(parseBooleanParam(fitPageButton));
	  }
	  if (fitWidthButton != null) {
	    document.setFitWidthButton(parseBooleanParam(fitWidthButton));
	  }
	  if (scrollButton != null) {
	    document.setScrollButton(parseBooleanParam(scrollButton));
	  }
	  if (printEnabled != null) {
	    document.setPrintEnabled(parseBooleanParam(printEnabled));
	  }
	  if (printSetupButton != null) {
	    document.setPrintSetupButton(parseBooleanParam(printSetupButton));
	  }
	  if (monoPrint != null) {
	    document.setMonoPrint(parseBooleanParam(monoPrint));
	  }
	  if (printOption != null) {
	    document.setPrintOption(parseBooleanParam(printOption));
	  }
	  if (stickyNotes != null) {
	    document.setStickyNotesEnabled(parseBooleanParam(stickyNotes));
	  }
	  if (annotationButton != null) {
	    document.setAnnotationButton(parseBooleanParam(annotationButton));
	  }
	  if (annotateMode != null) {
	    document.refreshAnnotateMode(parseBooleanParam(annotateMode));
	  }
	  if (viewEnabled != null) {
	    document.setViewEnabled(parseBooleanParam(viewEnabled));
	  }
	  if (exportButton != null) {
	    document.setExportButton(parseBooleanParam(exportButton));
	  }
	  if (infoButton != null) {
	    document.setInfoButton(parseBooleanParam(infoButton));
	  }
	  if (propertiesButton != null) {
	    document.setPropertiesButton(parseBooleanParam(propertiesButton));
	  }
	  if (pageBorder != null) {
	    document.setPageBorder(parseBooleanParam(pageBorder));
	  }
	  // The cache menu is disabled unless the parameter enables it.
	  if (cacheMenu != null) {
	    document.setCacheEnabled(parseBooleanParam(cacheMenu));
	  }
	  else {
	    document.setCacheEnabled(false);
	  }
	  if (fullScreen != null) {
	    document.setFullScreen(!parseBooleanParam(fullScreen));
	  }

	  // When the layout has not been checked, forms are prepared before the form data is applied.
	  // Otherwise they are prepared after it. Moving either call changes which state the data
	  // lands in.
	  if (!settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	    document.prepareForms();
	  }

	  String fieldDelimiterParam = delimiterFor(1);
	  String itemDelimiterParam = delimiterFor(2);
	  String choiceDelimiterParam = delimiterFor(3);

	  // Form data is applied twice. First come the applet parameters (last argument false), then
	  // the values stored in the document settings (true). Values from the second call are applied
	  // last.
	  document.applyFormData(formData, formFields,
		fieldDelimiterParam, itemDelimiterParam,
		choiceDelimiterParam, false);

	  document.applyFormData(document.getSetting(DocumentParameters.FORM_DATA),
		document.getSetting(DocumentParameters.FORM_FIELDS), fieldDelimiterParam, itemDelimiterParam,
		choiceDelimiterParam, true);

	  if (settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	    document.prepareForms();
	  }

	  if (editMenu != null) {
	    document.setEditMenu(parseBooleanParam(editMenu));
	  }

	  if (clipboardMenu != null) {
	    document.setClipboardMenu(parseBooleanParam(clipboardMenu));
	  }

	  if (selectMenu != null) {
	    document.setSelectMenu(parseBooleanParam(selectMenu));
	  }

	  document.applyPermissions(document.getSetting(DocumentParameters.PERMISSIONS));

	  if (contextMenu != null) {
	    document.setContextMenu(parseBooleanParam(contextMenu));
	  }

	  if (popupMenu != null) {
	    document.setPopupMenu(parseBooleanParam(popupMenu));
	  }

	  if (zoomLock != null) {
	    document.setZoomLock(parseBooleanParam(zoomLock));
	  }

	  if (zoomDeferred != null) {
	    document.setZoomDeferred(parseBooleanParam(zoomDeferred));
	  }

	  if (logHandler != null) {
	    Object urlObject = GeneralUtil.getUrlObject(codebase, logHandler, logName);
	    // A non-URL result arrives as a String and is reported in a dialog instead of being
	    // installed.
	    if (urlObject != null && !(urlObject instanceof String)) {
	      document.setLogHandler((URL) GeneralUtil.getUrlObject(codebase, logHandler, logName));
	    }
	    else {
	      MessageDialogs.showMessageSimple("ViewONE Startup problem", "The logHandler parameter is an incorrect URL (" + logHandler + ")",
		  null, logName);
	    }
	  }

	  if (serverFileMonitor != null) {
	    Object urlObject = GeneralUtil.getUrlObject(codebase, serverFileMonitor, logName);
	    if (urlObject != null && !(urlObject instanceof String)) {
	      document.setServerFileMonitor((URL) urlObject);
	    }
	    else {
	      MessageDialogs.showMessageSimple("ViewONE Startup problem",
		  "The serverFileMonitor parameter is an incorrect URL (" + serverFileMonitor + ")", null, logName);
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12");
	}

	if (watermark != null) {
	  document.setWatermark(watermark);
	}

	if (pageNavigator != null) {
	  document.setPageNavigator(parseIntParam(pageNavigator));
	}

	if (pageGap != null) {
	  document.setPageGap(parseIntParam(pageGap));
	}

	if (pageMargin != null) {
	  document.setPageMargin(parseIntParam(pageMargin));
	}

	if (zoomLens != null) {
	  document.setZoomLens(parseBooleanParam(zoomLens));
	}

	if (smoothText != null) {
	  // These are static defaults, so the choice applies to every viewer sharing FontDefaults.
	  if (parseBooleanParam(smoothText)) {
	    FontDefaults.defaultSmoothing = true;
	    FontDefaults.defaultOutlined = false;
	    FontDefaults.defaultShadowed = false;
	  }
	  else {
	    FontDefaults.defaultSmoothing = false;
	    FontDefaults.defaultOutlined = false;
	    FontDefaults.defaultShadowed = true;
	  }
	}

	if (initPending) {
	  // The preferred size starts from the viewer's own value, and only the given dimensions are
	  // replaced.
	  Dimension size = document.getPreferredViewerSize();
	  if (viewerWidth != null) {
	    size.width = parseIntParam(viewerWidth);
	  }
	  if (viewerHeight != null) {
	    size.height = parseIntParam(viewerHeight);
	  }
	  document.setPreferredViewerSize(size);

	  if (viewMargins != null) {
	    document.setViewBounds(parseRectangle(viewMargins));
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A1");
	}

	if (contentUrl != null) {
	  Object urlObj = GeneralUtil.getUrlObject(codebase, contentUrl, logName);
	  if (urlObj != null) {
	    document.showContent((URL) urlObj, getAppletContext(), parseBooleanParam(openInNewWindow));
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A2");
	}

	// Settings are reset first, then loaded from the settings file or the defaults. A failure here
	// is ignored so startup continues.
	try {
	  document.resetSettings();
	  if (startParameters.getParameter(DocumentParameters.SETTINGS_FILE) != null) {
	    Object urlObj = GeneralUtil.getUrlObject(getFileBase(),
		GeneralUtil.unquote(startParameters.getParameter(DocumentParameters.SETTINGS_FILE)), logName);
	    document.loadSettings(urlObj);
	  }
	  else {
	    document.loadDefaultSettings();
	  }
	}
	catch (Exception sax) {
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A3");
	}

	Environment.invokeLater(new Runnable() {
	    public void run() {
	      jiApplet.this.updateViewerBounds();
	    }
	  }, logName);

	if (menuLimit != null) {
	  document.setMenuLimit(parseIntParam(menuLimit));
	}

	GeneralUtil.setV2Flag(true);

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A4");
	}

	// backColor change only applies to viewer instance at this time
	if (backColor != null) {
	  try {
	    boolean doIt = false;
	    Color newColor = GeneralUtil.parseColor(backColor);
	    try {
	      Color oldColor = document.getBackground();
	      if (oldColor == null) {
		doIt = true;
	      }
	      else if (!oldColor.equals(newColor)) {
		doIt = true;
	      }
	    }
	    catch (Exception ex) {
	    }

	    if (doIt) {
	      document.setBackground(GeneralUtil.parseColor(backColor));
	    }
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A5");
	}

	validate();

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A6");
	}

	if (document != null) {
	  // Called even when no startup command is given.
	  document.scheduleCommand(startupCommand, parseIntParam(startupCommandDelay));
	}

	if (initPending) {
	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit12A7");
	  }

	  // startViewer is attempted only while not stopping or being destroyed and while logName is
	  // unregistered. Shutdown support is installed only if registerApplet still left logName
	  // unregistered.
	  if (!destroying && !stopping && !GeneralUtil.isRegistered(logName)) {
	    if (document.startViewer(this)) {
	      initPending = false;
	      document.registerApplet(this);
	      if (!GeneralUtil.isRegistered(logName)) {
		initShutdownSupport();
	      }
	    }
	    else {
	      ShutdownSupport.log(logName, "Not initing shutdown support, startup was unsuccessful");
	      shutdownQuickstart();
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit13");
	}

	if (jiLogManager.isTraceNet()) {
	  jiLogManager.logText(logName, "Applet paramaters processed");
	}

	document.setInteractive(true);

	if (!initPending && !destroying && !stopping) {
	  // Only a licensed viewer clears startFailed, applies the initial state and starts opening
	  // the document. An unlicensed one falls through to the failure handling below.
	  if (document.isLicensed()) {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit license is ok");
	    }
	    startFailed = false;
	    // Explicit states take precedence over zoom. zoom is used only when it is positive, and
	    // the min/max range only when both bounds are given. zoom100 is considered only when zoom
	    // is absent.
	    if (states != null) {
	      document.applyStates(states);
	    }
	    else {
	      boolean fit = settings.getParameter(DocumentParameters.FIT_TO_WINDOW);
	      if (zoom != null) {
		double zoomValue = parseDoubleParam(zoom);
		if (zoomValue > 0.0) {
		  if (zoomMin != null && zoomMax != null) {
		    document.applyStates(document.buildStateStringRange(zoomValue,
			parseIntParam(zoomMin), parseIntParam(zoomMax), fit));
		  }
		  else {
		    document.applyStates(document.buildStateString(zoomValue, fit));
		  }
		}
	      }
	      else if (zoom100 != null && parseBooleanParam(zoom100)) {
		document.applyStates(document.buildStateString(1.0, fit));
		document.applyFullZoom();
	      }
	    }

	    if (startPage != null) {
	      document.gotoPage(startPage);
	    }

	    // The file list is used only when no single file was given.
	    if (primaryFiles != null && primaryFile == null) {
	      document.setPrimaryFiles(primaryFiles);
	    }

	    if (secondaryFiles != null && secondaryFile == null) {
	      document.setSecondaryFiles(secondaryFiles);
	    }

	    // The viewer is marked ready before the open thread starts.
	    document.setReady(true);

	    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
		|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
	      jiLogManager.logText(logName, "jiStartInit12B");
	    }

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Open doc");
	    }

	    startOpenThread(true);

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Done 1");
	    }
	  }
	  else {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit license failure");
	    }

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Done 2");
	    }
	  }

	  // Reached only when the viewer started, whether or not it is licensed.
	  if (document != null) {
	    // Allow normal processing at this point
	    document.helpPrepared = false;
	    document.resumeProcessing();
	  }

	  if (!destroying && !stopping && contentUrls != null) {
	    // The array keeps the parameter length. Entries that do not resolve to a URL are left null
	    // rather than removed.
	    URL[] openurls = new URL[contentUrls.length];
	    for (int index = 0; index < contentUrls.length; index++) {
	      Object urlObject = GeneralUtil.getUrlObject(codebase, contentUrls[index], logName);
	      if (urlObject != null && urlObject instanceof URL) {
		openurls[index] = (URL) urlObject;
	      }
	    }
	    document.showContents(openurls, getAppletContext(), parseBooleanParam(openInNewWindow));
	  }
	}
      }

      if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	  || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	jiLogManager.logText(logName, "jiStartInit14");
      }

      if (!destroying && !stopping && !closed) {
	// The image is always destroyed on failure. The background turns mid grey (153, 153, 153) only
	// if nothing was shown yet, so an image already on screen keeps its colour.
	if (startFailed) {
	  boolean imageShown = document.hasImage();

	  destroyImage();

	  destroyed = true;

	  if (!imageShown) {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit destroying image due to start failure");
	    }
	    Environment.getInstance().setBackgroundColor(new Color(153, 153, 153));
	    setBackground(new Color(153, 153, 153));
	  }
	}
	else {
	  if (initPending && !closed
	      && startParameters.getParameter(DocumentParameters.REQUEST_FOCUS)) {
	    document.requestFocus();
	  }

	  // Tracing is enabled only when no document is being opened at this moment.
	  if (!opening) {
	    traceEnabled = true;
	  }
	}
      }
    }
    catch (Exception oe) {
      // Any exception during startup destroys the image. startFailed keeps its last value, so the
      // finally block still runs its failure handling when start was not confirmed.
      if (jiLogManager.isTrace(11)) {
	jiLogManager.logText(logName, "jiStartInit exception occurred:" + oe.getMessage());
      }

      oe.printStackTrace();

      try {
	destroyImage();
	destroyed = true;
      }
      catch (Exception sx) {
      }
    }
    finally {
      if (startFailed) {
	try {
	  if (jiLogManager.isTrace(11)) {
	    jiLogManager.logText(logName, "jiStartInit startFailed=" + startFailed);
	  }
	}
	catch (Exception x) {
	}

	// Restarting the command processor releases commands held for this start attempt. Tracing is
	// turned off until a later successful start sets it again.
	commandProcessor.restart();

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "set commandLock to null due to failed start");
	}

	traceEnabled = false;

	try {
	  // The message is shown only if the failure happened while the document was being created and
	  // a locale is loaded.
	  if (creatingDocument && GeneralUtil.hasLocale()) {
	    String msg2 = Messages.getText(1124, logName) + "\n";
	    msg2 += Messages.getText(1125, logName) + "\n";
	    msg2 += Messages.getText(1126, logName) + "\n";
	    msg2 += Messages.getText(1127, logName) + "\n";
	    msg2 += Messages.getText(1128, logName) + "\n";
	    msg2 += Messages.getText(1129, logName) + "\n";
	    msg2 += Messages.getText(1130, logName) + "\n";
	    msg2 += Messages.getText(1131, logName) + "\n";
	    msg2 += Messages.getText(1132, logName) + "\n";

	    jiLogManager.logText(logName, msg2);
	    showMessage(msg2, Messages.getText(192, logName));
	  }
	}
	catch (Exception ce) {
	  // no reason to stop here since we are already in failure mode by definition.
	  ce.printStackTrace();
	}
      }
    }

    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
      jiLogManager.logText(logName, "jiStartInit15");
    }
  }
}
