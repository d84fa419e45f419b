package app.applet;

import app.document.DocumentData;
import app.document.DocumentFileHandler;
import app.document.DocumentParameters;
import app.document.PageList;
import app.graphic.MessageDialogs;
import ji.fileio.CacheDirectory;
import version.res.MessageFile;
import version.res.Messages;
import version.res.ProductMessages;
import version.res.ResourceLoader;
import ji.secure.EncryptedParameters;
import app.util.Environment;
import app.util.Environment2;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.UrlCodec;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.res.ResourceContext;
import valritor.util.AppletCallback;
import valritor.util.LoadStatus;
import valritor.util.ProductInfo;

// This file is one part of the jiApplet class. This part reads the startup
// parameters and sets up the document, cache and annotation configuration.
// Members used here but not declared here are declared in the other parts.
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
    /**
     * Marks "no document"; loadConfiguration tests documentIndex against the same value, -1.
     */
    private final int noIndex = -1;
    private DocumentData documentData = null;
    private String language = null;
    private String description = null;
    private String filename = null;
    private String baseFilename = null;
    private String pageCount = null;
    private String fileList = null;
    private String fileDir = null;
    private String timeout = null;
    private String zoomRate = null;
    private String archiveName2;
    private String hyperlink = null;
    private String hyperlinkDblClick = null;
    private String pageNumber = null;
    private String[] hyperlinkParams = null;
    private String[] page = null;
    private String[] thumb = null;
    private String[] docThumb = null;
    private String[] separator = null;
    private String backgroundImagePage = null;
    private String backgroundOption = null;
    private String backgroundImage = null;
    private String[] backgroundImageList = null;
    private String separatorAnnotationFile = null;
    private String[] doc = null;
    /**
     * Lock and record for the name of the last document whose parameters were loaded.
     */
    private LastLoaded lastLoaded = new LastLoaded();
    private String thumbsRetrieveOnView = null;
    private String[] pagecolor = null;
    private String[] pagelabel = null;
    private String pageLabelNullifier = null;
    private String[] index = null;
    private String[] documentIndex = null;
    private String indexList = null;
    private String documentIndexList = null;
    private String separatorList = null;
    private String[] pageLabelColor = null;
    private String[] thumblabel = null;
    private String[] docThumbLabel = null;
    private String[] thumbLabelColor = null;
    private String[] docThumbLabelColor = null;
    private String[] bar1button = null;
    private String[] bar2button = null;
    private String[] bar3button = null;
    private String[] bar4button = null;
    private String printLabels = null;
    private String printingFontSize = null;
    private String printingFontName = null;
    private String printingFontBold = null;
    private String printingNotesFontName = null;
    private String printingNotesFontSize = null;
    private String printingNotesTitleFontSize = null;
    private String printingColorHeader = null;
    private String printingNotesText = null;
    private String printNoteAnnotation = null;
    private String enhance = null;
    private String enhanceMode = null;
    private String enhanceKey = null;
    private String border = null;
    private String invert = null;
    private String rotation = null;
    private String[] pageRotationParams = null;
    private String annotationTextBold = null;
    private String thumbsWidth = null;
    private String thumbsHeight = null;
    private String thumbsText = null;
    private String flip = null;
    private String areaZoomEnabled = null;
    private String areaZoom = null;
    private String areaCrop = null;
    private String fileBase = null;
    private String docBase = null;
    private String xScroll = null;
    private String yScroll = null;
    private String keepAlive = null;
    private String keepAliveTime = null;
    private String emptyStickyNotesEnabled = null;
    private String areaZoomSticky = null;
    private String areaCropSticky = null;
    private String draggingEnabled = null;
    private String enhanceButton = null;
    private String newWindowButtons = null;
    private String imageForeColor = null;
    private String imageBackColor = null;
    private String allButtons = null;
    private String progressBar = null;
    private String hideAnnotationToolbar = null;
    private String allMenus = null;
    private String allKeys = null;
    private String eventHandler = null;
    private String eventInterest = null;
    private String serverEventInterest = null;
    private String serverEventHandler = null;
    private String serverFileMonitor = null;
    private String logHandler = null;
    private String documentId = null;
    private String openOnClick = null;
    private String openOnClickKey = null;
    private String openOnClickTarget = null;
    private String resourcePath = null;
    private String serviceTransformation = null;
    private String annotationClip = null;
    private String autoScroll = null;
    private String adjustOptions = null;
    private String adjustControls1 = null;
    private String adjustControls4 = null;
    private String adjustControls8 = null;
    private String adjustControls24 = null;
    private String adjustBars = null;
    private String brightness = null;
    private String contrast = null;
    private String newWindow = null;
    private String luminance = null;
    private String cachePath = null;
    private String keepPageAdjustments = null;
    private String keepDocumentAdjustments = null;
    private String defaultPrintDoc = null;
    private String defaultRotateDoc = null;
    private String defaultTransformDoc = null;
    private String defaultAutoLimitPDFResolution = null;
    private String autoLimitPDFResolutionValue = null;
    private String highMemTrigger = null;
    private String defaultPDFPixelDepth = null;
    private String defaultPDFResolution = null;
    private String textFileFont = null;
    private String adjustFontScale = null;
    private String defaultFontHeight = null;
    private String fileButtons = null;
    private String fileButtonOpen = null;
    private String fileButtonClose = null;
    private String fileButtonSave = null;
    private String fileKeys = null;
    private String fileKeyOpen = null;
    private String fileKeyClose = null;
    private String fileKeySave = null;
    private String cacheDecomp = null;
    private String newWindowKey = null;
    private String flipOptions = null;
    private String infoOptions = null;
    private String helpURL = null;
    private String helpTarget = null;
    private String saveAllOptions = null;
    private String magOptions = null;
    private String zoom100Options = null;
    private String zoom100 = null;
    private String zoom = null;
    private String fileMenus = null;
    private String fileMenuOpen = null;
    private String fileMenuClose = null;
    private String fileMenuSave = null;
    private String menuNewWindow = null;
    private String imageButtons = null;
    private String visibleImageButtons = null;
    private String imageKeys = null;
    private String visibleImageKeys = null;
    private String imageMenus = null;
    private String visibleImageMenus = null;
    private String invertButtons = null;
    private String invertKeys = null;
    private String invertMenus = null;
    private String pageButtons = null;
    private String pageKeys = null;
    private String selectKeys = null;
    private String pageMenus = null;
    private String selectMenus = null;
    private String quickStartAllowed = null;
    private String quickstartURL = null;
    /**
     * Stays false unless the launchQuickstart parameter holds a non-empty value.
     */
    private boolean launchQuickstart = false;
    /**
     * Checked after the quickstart window is set up. When true, the rest of loadConfiguration is
     * skipped.
     */
    private boolean closed = false;
    private String printOriginalSizeOverride = null;
    private String printButtons = null;
    private String printKeys = null;
    private String printMenus = null;
    private String printStickyMenus = null;
    private String printMonoAllowed = null;
    private String printMono = null;
    private String viewButtons = null;
    private String viewButtonsDetail = null;
    private String viewKeys = null;
    private String zoomKeys = null;
    private String viewMenus = null;
    private String cacheMenus = null;
    private String helpMenus = null;
    private String preferenceMenus = null;
    private String scrollbars = null;
    private String statusBar = null;
    private String backColor = null;
    private String overrideImageForeColor = null;
    private String[] overrideImageForeColorList = null;
    private String activeColor = null;
    private String activeColor1 = null;
    private String activeColor2 = null;
    private String mayScript = null;
    private String states = null;
    private String crc32checksumFile = null;
    private String emptyClipboardOnClose = null;
    private String traceFinalize = null;
    private String cabbase = null;
    private String archive = null;
    private String appName = null;
    private String width = null;
    private String height = null;
    private String mode = null;
    private String combine = null;
    private String keepScroll = null;
    private String magFactor = null;
    private String magBounds = null;
    private String fullPrint = null;
    private String docCompare = null;
    private String defaultLinkViewer = null;
    private String printJobName = null;

    /**
     * Reads the startup parameters into fields and sets up the environment, cache, messages,
     * encrypted or per-document parameters and settings. The documentIndex argument hides the
     * String[] field of the same name, so the field can only be reached through "this.", as
     * further down. A documentIndex of -1, or null documentPages, means no document name, and the
     * per-document branch is skipped.
     */
    private void loadConfiguration(PageList documentPages, int documentIndex) throws Exception {
        String loadedDocumentName = null;
        // -1 is the same value as noIndex. Both conditions must hold before getValue is called, so
        // documentPages is never dereferenced when it is null.
        if (documentPages != null && documentIndex != -1) {
            loadedDocumentName = documentPages.getValue(documentIndex);
        }
        // The last-loaded check runs only when parameters do not come from the page list. With
        // parametersFromList enabled, every call reads the parameters again, even for the same
        // document.
        if (!DocumentParameters.isEnabled(logName, DocumentParameters.parametersFromList)) {
            // lastLoaded serves as both the lock and the record, so concurrent calls check and
            // update the name as one step. It is never replaced after construction, which keeps
            // the lock object the same.
            synchronized (lastLoaded) {
                // Nothing to reload when this document was the last one loaded.
                if (loadedDocumentName != null && lastLoaded.name != null && lastLoaded.name.equals(loadedDocumentName)) {
                    return;
                }
                // The name is stored before the document parameters are read further down, and it
                // is stored even when it is null. A null name never matches, so a call without a
                // document never skips the reload.
                lastLoaded.name = loadedDocumentName;
            }
        }
        // resourcePath is read only while it is still null, so the first non-null value stays for
        // every later call.
        if (resourcePath == null) {
            // Every read below follows this pattern. If getParameterWithDefault throws, the
            // assignment does not happen and the field keeps the value it had before this call,
            // rather than becoming null. An absent parameter with a null default gives null.
            try {
                resourcePath = getParameterWithDefault("resourcePath", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        // The resource path is passed on only when one is known, from this call or an earlier one.
        if (null != resourcePath) {
            Environment.setResourcePath(resourcePath);
        }
        try {
            cachePath = getParameterWithDefault("cachePath", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Trailing separators are removed one kind at a time, "/" first and then "\". For example,
        // "C:\cache\\" becomes "C:\cache" and "/tmp/cache//" becomes "/tmp/cache". A value ending
        // in "\/" loses both, but one ending in "/\" keeps its "/": "a/\" becomes "a/". A value
        // made only of separators ends up as "".
        if (cachePath != null) {
            while (cachePath.endsWith("/")) {
                cachePath = cachePath.substring(0, cachePath.length() - 1);
            }
            while (cachePath.endsWith("\\")) {
                cachePath = cachePath.substring(0, cachePath.length() - 1);
            }
        }
        applyProductInfo();
        String fallbackFontName = null;
        // A fallback font name is passed only on supported platforms. Otherwise null goes to
        // Environment2.
        if (PlatformInfo.isSupported()) {
            fallbackFontName = ResourceContext.get(logName).getName();
        }
        Environment2.getOrCreate(logName, true, DocumentParameters.isEnabled(logName, DocumentParameters.environmentFlag), false, fallbackFontName);
        // CacheDirectory is set up with the cachePath read and trimmed just above. The second read
        // of cachePath further down comes after this call, so it only updates the field.
        CacheDirectory.init(logName, cachePath, archiveName2, DocumentParameters.isEnabled(logName, DocumentParameters.cacheEnabled), DocumentParameters.isEnabled(logName, DocumentParameters.cacheShared), new DocumentFileHandler(logName));
        // Messages must be loaded here, before the encrypted branch, because the error dialog
        // below looks up text through Messages.get.
        Messages.load(MessageFile.getDefault());
        String encryptedConfig;
        // An encConfig parameter switches to encrypted mode, and the else-if means the
        // per-document parameter file is then never read. An empty encConfig still sets
        // encryptedMode but builds no EncryptedParameters, so any earlier instance stays in place.
        if (getParameter("encConfig") != null) {
            encryptedMode = true;
            encryptedConfig = getParameter("encConfig");
            if (encryptedConfig != null && encryptedConfig.length() > 0) {
                try {
                    encryptedParameters = new EncryptedParameters(encryptedConfig);
                    // Supplies "false" for encryptedOverride when the encrypted string does not
                    // set it, so later lookups see an explicit value instead of null.
                    if (encryptedParameters.getParameter(DocumentParameters.encryptedOverride.getName()) == null) {
                        encryptedParameters.setParameter(DocumentParameters.encryptedOverride.getName(), "false");
                    }
                } catch (Exception e) {
                    // Only the first invalid encrypted string shows a dialog and throws, which
                    // aborts this call. On later calls the same failure falls through silently,
                    // encryptedParameters keeps its previous value, and reading continues.
                    if (!encryptionErrorReported) {
                        encryptionErrorReported = true;
                        MessageDialogs.showMessage(ProductMessages.messageFor(logName), Messages.get(1010, logName), getActualApplet(), null, null, logName, false);
                        throw new Exception("Encrypted parameter string invalid");
                    }
                }
            }
        } else if (loadedDocumentName != null) {
            try {
                try {
                    docBase = getParameterWithDefault("docBase", null);
                } catch (Exception e) {
                    // Nothing.
                }
                // This branch is reached only when loadedDocumentName is non-null, which requires
                // documentPages to be non-null, so the synchronized block cannot be given null.
                // Holding documentPages keeps the list from changing while this entry's parameters
                // are read from it.
                if (DocumentParameters.isEnabled(logName, DocumentParameters.parametersFromList)) {
                    synchronized (documentPages) {
                        documentParams = loadDocumentParameters(documentPages, documentIndex, true);
                    }
                } else {
                    // Reads the named document file relative to the document base and parses it as
                    // key/value pairs. parseStrict chooses the parsing mode.
                    LoadStatus loadStatus = new LoadStatus();
                    if (jiLogManager.isTrace(24)) {
                        jiLogManager.logText(logName, "Reading document parameters from: " + loadedDocumentName);
                    }
                    byte[] obuffer = ResourceLoader.load(9, loadedDocumentName, getDocumentBaseString(), 3, null, null, logName, loadStatus);
                    documentParams = GeneralUtil.parseKeyValues(obuffer, logName, DocumentParameters.isEnabled(logName, DocumentParameters.parseStrict));
                    // A null buffer means nothing was loaded. The dialog shows a path: the last
                    // path GeneralUtil recorded, or else resourcePath plus "/" plus the name (for
                    // example, "res" and "doc1.txt" give "res/doc1.txt"), or else "/" plus the
                    // name.
                    if (obuffer == null) {
                        String file = GeneralUtil.getLastPath();
                        if (file == null) {
                            if (resourcePath != null) {
                                file = resourcePath + "/" + loadedDocumentName;
                            } else {
                                file = "/" + loadedDocumentName;
                            }
                        }
                        MessageDialogs.showMessageAt(ProductMessages.messageFor(logName), loadedDocumentName + "\n ----- " + Messages.get(260, logName) + " -----\n" + file, this, 30, null, null, logName);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading document parameters is printed and not rethrown, so
                // the remaining parameters are still read.
                e.printStackTrace();
            }
        }
        // inlineMode follows encryptedMode. It is set only after the encrypted branch, because
        // that branch may set encryptedMode on this call.
        GeneralUtil.inlineMode = encryptedMode;
        try {
            showTags = this.getParameterWithDefault("showtags", null);
        } catch (Exception e) {
            // Nothing.
        }
        // traceParams changes only when showtags is given. Otherwise it keeps its previous value.
        if (showTags != null) {
            traceParams = this.parseBooleanParam(showTags);
        }
        try {
            language = this.getParameterWithDefault("language", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The quickstart window is set up after language is read and before everything else. If
        // closed is true at this point, the method returns and no later parameter is read on this
        // call, including settings.attach at the end.
        this.initMainQuickstartWindow();
        if (closed) {
            return;
        }
        try {
            this.description = this.getParameterWithDefault("description", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.filename = this.getParameterWithDefault("filename", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.baseFilename = this.getParameterWithDefault("basefilename", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backgroundOption = this.getParameterWithDefault("backgroundOption", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backgroundImagePage = this.getParameterWithDefault("backgroundImagePageNumber", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backgroundImage = this.getParameterWithDefault("backgroundImage", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageCount = this.getParameterWithDefault("pagecount", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileBase = this.getParameterWithDefault("filebase", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepAlive = this.getParameterWithDefault("keepAlive", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepAliveTime = this.getParameterWithDefault("keepAliveTime", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileDir = this.getParameterWithDefault("fileDir", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileList = this.getParameterWithDefault("filelist", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.hyperlink = this.getParameterWithDefault("hyperlink", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.timeout = this.getParameterWithDefault("timeout", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageNumber = this.getParameterWithDefault("pagenumber", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoomRate = this.getParameterWithDefault("zoomRate", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.emptyClipboardOnClose = this.getParameterWithDefault("emptyClipboardOnClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepScroll = this.getParameterWithDefault("keepscroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFile = this.getParameterWithDefault("annotationFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationTemplate = this.getParameterWithDefault("annotationTemplate", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.separatorAnnotationFile = this.getParameterWithDefault("separatorAnnotationFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationEncoding = this.getParameterWithDefault("annotationEncoding", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter1 = this.getParameterWithDefault("annotationPropertyDelimiter1", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter2 = this.getParameterWithDefault("annotationPropertyDelimiter2", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter3 = this.getParameterWithDefault("annotationPropertyDelimiter3", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageSave = this.getParameterWithDefault("imageSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageSaveServlet = this.getParameterWithDefault("imageSaveServlet", null);
        } catch (Exception e) {
            // Nothing.
        }
        // A servlet value is resolved against the code base, so a relative value such as "save"
        // becomes a URL under the applet's code base. A null value is left as null.
        if (this.imageSaveServlet != null) {
            this.imageSaveServlet = UrlCodec.resolveUrlDefault(this.getCodeBase(), this.imageSaveServlet);
        }
        try {
            this.imageSavePost = this.getParameterWithDefault("imageSavePost", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Resolved against the code base in the same way as imageSaveServlet.
        if (this.imageSavePost != null) {
            this.imageSavePost = UrlCodec.resolveUrlDefault(this.getCodeBase(), this.imageSavePost);
        }
        try {
            this.saveButtonToServer = this.getParameterWithDefault("saveButtonToServer", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAnnotationSelection = this.getParameterWithDefault("defaultAnnotationSelection", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.noDirectDraw = this.getParameterWithDefault("noDirectDraw", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationCache = this.getParameterWithDefault("annotationCache", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationLocalSave = this.getParameterWithDefault("annotationLocalSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newColor = this.getParameterWithDefault("newColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotateEdit = this.getParameterWithDefault("annotateEdit", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustFontScale = this.getParameterWithDefault("adjustFontScale", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFont = this.getParameterWithDefault("annotationFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAnnotationFont = this.getParameterWithDefault("defaultAnnotationFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFontHeight = this.getParameterWithDefault("annotationFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationStart = this.getParameterWithDefault("annotationStart", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.mode = this.getParameterWithDefault("mode", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.combine = this.getParameterWithDefault("combine", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The whole colour block sits in an outer try, so an exception anywhere in it leaves all
        // four colour fields unchanged.
        try {
            boolean useSystemColors = false;
            String useSystemColorsValue;
            try {
                useSystemColorsValue = this.getParameterWithDefault("useSystemColors", "");
            } catch (Exception e) {
                useSystemColorsValue = "";
            }
            // "always" and "never" force the choice, compared without regard to case. Any other
            // value, including the "" default, leaves it to Environment.usesSystemColors().
            if (DocumentParameters.ContrastModeParameter.alwaysName.equalsIgnoreCase(useSystemColorsValue)) {
                useSystemColors = true;
            } else if (DocumentParameters.ContrastModeParameter.neverName.equalsIgnoreCase(useSystemColorsValue)) {
                useSystemColors = false;
            } else {
                useSystemColors = Environment.usesSystemColors();
            }
            // With system colours in use, backColor and the three active colours are not read at
            // all and keep their earlier values, which start as null.
            if (!useSystemColors) {
                try {
                    this.backColor = this.getParameterWithDefault("backColor", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor = this.getParameterWithDefault("activeColor", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor1 = this.getParameterWithDefault("activeColor1", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor2 = this.getParameterWithDefault("activeColor2", null);
                } catch (Exception e) {
                    // Nothing.
                }
            }
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.overrideImageForeColor = this.getParameterWithDefault("overrideImageForeColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFont = this.getParameterWithDefault("textFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFontHeight = this.getParameterWithDefault("textFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.rotation = this.getParameterWithDefault("rotation", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.flip = this.getParameterWithDefault("flip", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magFactor = this.getParameterWithDefault("magFactor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magBounds = this.getParameterWithDefault("magBounds", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationTextBold = this.getParameterWithDefault("annotationTextBold", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            rulerUnits = this.getParameterWithDefault("rulerUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            angleUnits = this.getParameterWithDefault("angleUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageLabelNullifier = this.getParameterWithDefault("pageLabelNullifier", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsWidth = this.getParameterWithDefault("thumbsWidth", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsHeight = this.getParameterWithDefault("thumbsHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsText = this.getParameterWithDefault("thumbsText", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            annotationNoteSize = this.getParameterWithDefault("annotationNoteSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.showPrintStatus = this.getParameterWithDefault("showPrintStatus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageForeColor = this.getParameterWithDefault("imageForeColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageBackColor = this.getParameterWithDefault("imageBackColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.width = this.getParameterWithDefault("width", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.height = this.getParameterWithDefault("height", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            // The useImageHeaderDIB value is read and discarded. Only the call itself takes place
            // here.
            this.getParameterWithDefault("useImageHeaderDIB", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.overlayAdjustmentX = this.getParameterWithDefault("overlayAdjustmentX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.overlayAdjustmentY = this.getParameterWithDefault("overlayAdjustmentY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationAdjustment = this.getParameterWithDefault("overlayRotationAdjustment", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentX = this.getParameterWithDefault("overlayBackgroundAdjustmentX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentY = this.getParameterWithDefault("overlayBackgroundAdjustmentY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationAdjustment = this.getParameterWithDefault("overlayBackgroundRotationAdjustment", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationOriginX = this.getParameterWithDefault("overlayRotationOriginX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationOriginY = this.getParameterWithDefault("overlayRotationOriginY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationOriginX = this.getParameterWithDefault("overlayBackgroundRotationOriginX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationOriginY = this.getParameterWithDefault("overlayBackgroundRotationOriginY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationDegrees = this.getParameterWithDefault("overlayRotationDegrees", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationDegrees = this.getParameterWithDefault("overlayBackgroundRotationDegrees", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayAdjustmentUnits = this.getParameterWithDefault("overlayAdjustmentUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentUnits = this.getParameterWithDefault("overlayBackgroundAdjustmentUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayAdjustmentStep = this.getParameterWithDefault("overlayAdjustmentStep", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentStep = this.getParameterWithDefault("overlayBackgroundAdjustmentStep", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationUnits = this.getParameterWithDefault("overlayRotationUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationUnits = this.getParameterWithDefault("overlayBackgroundRotationUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationCentre = this.getParameterWithDefault("overlayRotationCentre", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationCentre = this.getParameterWithDefault("overlayBackgroundRotationCentre", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageAdjustmentPermissions = this.getParameterWithDefault("imageAdjustmentPermissions", null);
        } catch (Exception e) {
            // Nothing.
        }

        // The list forms are read under the same names as the single values above, so one name can
        // fill both a String field and an array.
        overlayAdjustmentXList = this.parseList("overlayAdjustmentX");
        overlayAdjustmentYList = this.parseList("overlayAdjustmentY");
        overlayBackgroundAdjustmentXList = this.parseList("overlayBackgroundAdjustmentX");
        overlayBackgroundAdjustmentYList = this.parseList("overlayBackgroundAdjustmentY");
        overlayRotationAdjustmentList = this.parseList("overlayRotationAdjustment");
        overlayBackgroundRotationAdjustmentList = this.parseList("overlayBackgroundRotationAdjustment");
        overlayRotationOriginXList = this.parseList("overlayRotationOriginX");
        overlayRotationOriginYList = this.parseList("overlayRotationOriginY");
        overlayBackgroundRotationOriginXList = this.parseList("overlayBackgroundRotationOriginX");
        this.overlayBackgroundRotationOriginYList = this.parseList("overlayBackgroundRotationOriginY");
        // The list keys are overlayRotationAngle and overlayBackgroundRotationAngle, whereas the
        // single values above are read as overlayRotationDegrees and
        // overlayBackgroundRotationDegrees.
        overlayRotationAngleList = this.parseList("overlayRotationAngle");
        overlayBackgroundRotationAngleList = this.parseList("overlayBackgroundRotationAngle");
        overlayAdjustmentUnitsList = this.parseList("overlayAdjustmentUnits");
        overlayBackgroundAdjustmentUnitsList = this.parseList("overlayBackgroundAdjustmentUnits");
        overlayAdjustmentStepList = this.parseList("overlayAdjustmentStep");
        overlayBackgroundAdjustmentStepList = this.parseList("overlayBackgroundAdjustmentStep");
        overlayRotationCentreList = this.parseList("overlayRotationCentre");
        overlayBackgroundRotationCentreList = this.parseList("overlayBackgroundRotationCentre");
        overlayRotationUnitsList = this.parseList("overlayRotationUnits");
        overlayBackgroundRotationUnitsList = this.parseList("overlayBackgroundRotationUnits");

        replaceTextList = this.parseList("replaceText");
        errorTextList = this.parseList("errorText");
        page = this.parseList("page");
        separator = this.parseList("separator");
        pagecolor = this.parseList("pagecolor");
        thumb = this.parseList("thumb");
        docThumb = this.parseList("docThumb");
        doc = this.parseList("doc");
        // "hyperlink" is also read as a single value into hyperlink. Here the list form goes into
        // hyperlinkParams.
        hyperlinkParams = this.parseList("hyperlink");
        pagelabel = this.parseList("pagelabel");
        pageLabelColor = this.parseList("pageLabelColor");
        this.thumblabel = this.parseList("thumblabel");
        this.docThumbLabel = this.parseList("docThumbLabel");
        this.thumbLabelColor = this.parseList("thumbLabelColor");
        this.docThumbLabelColor = this.parseList("docThumbLabelColor");
        bar1button = this.parseList("bar1button");
        bar2button = this.parseList("bar2button");
        bar3button = this.parseList("bar3button");
        bar4button = this.parseList("bar4button");
        this.annotationStamp = this.parseList("annotationStamp");
        this.annotationStampProperties = this.parseList("annotationStampProperties");
        this.annotationDefaultLineColor = this.parseList("annotationDefaultLineColor");
        this.annotationDefaultFillColor = this.parseList("annotationDefaultFillColor");
        this.annotationInputKeyMapping = this.parseList("annotationInputKeyMapping");
        // "backgroundImage" is read both as the single backgroundImage and as this list. Likewise,
        // overrideImageForeColor fills both the single field and the list below.
        backgroundImageList = this.parseList("backgroundImage");
        this.overrideImageForeColorList = this.parseList("overrideImageForeColor");
        pageRotationParams = this.parseList("pageRotation");
        index = this.parseList("index");
        // Uses "this." because the method parameter documentIndex, an int, hides this String[]
        // field.
        this.documentIndex = this.parseList("documentIndex");

        try {
            this.traceFinalize = this.getParameterWithDefault("traceFinalize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printOriginalSizeOverride = this.getParameterWithDefault("printOriginalSizeOverride", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.indexList = this.getParameterWithDefault("indexList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.documentIndexList = this.getParameterWithDefault("documentIndexList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.separatorList = this.getParameterWithDefault("separatorList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.quickStartAllowed = this.getParameterWithDefault("quickStartAllowed", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.quickstartURL = this.getParameterWithDefault("quickstartURL", null);
            // Logged only when trace level 1 is on. The message tells whether a quickstartURL was
            // given.
            if (jiLogManager.isTrace(1)) {
                if (quickstartURL == null) {
                    jiLogManager.logText(logName, "QuickStart has not been enabled (no quickstartURL parameter set)");
                } else {
                    jiLogManager.logText(logName, "QuickStart: quickstartURL set to " + quickstartURL);
                }
            }
        } catch (Exception e) {
            // Nothing.
        }
        // The local launchQuickstart hides the boolean field, which is reached as
        // this.launchQuickstart. An absent parameter sets the field to false. An empty value
        // leaves it as it was, and any other value is parsed as a boolean.
        try {
            String launchQuickstart = this.getParameterWithDefault("launchQuickstart", null);
            if (launchQuickstart != null) {
                if (launchQuickstart.length() > 0) {
                    this.launchQuickstart = this.parseBooleanParam(launchQuickstart);
                }
            } else {
                this.launchQuickstart = false;
            }
        } catch (Exception e) {
            // Nothing.
        }
        // A quickstartURL turns quickstart on by default. An explicit quickStartAllowed value,
        // including "false", is kept.
        if (this.quickstartURL != null && this.quickStartAllowed == null) {
            this.quickStartAllowed = "true";
        }
        try {
            this.printAcceleratorSuppressMessages = this.getParameterWithDefault("printAcceleratorSuppressMessages", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.acceleratorOption = this.getParameterWithDefault(DocumentParameters.acceleratorOption.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.acceleratorMode = this.getParameterWithDefault(DocumentParameters.acceleratorMode.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.processKeys = this.getParameterWithDefault("ProcessKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        // applyProductInfo runs a second time here, after the parameters read so far. The earlier
        // call came before the environment and cache were set up.
        this.applyProductInfo();
        try {
            this.toolbarStyle = this.getParameterWithDefault("toolbarStyle", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPaging = this.getParameterWithDefault("autoPaging", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPagingAlways = this.getParameterWithDefault("autoPagingAlways", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPagingTime = this.getParameterWithDefault("autoPagingTime", null);
        } catch (Exception e) {
            // Nothing.
        }
        // permissions is attached only after the parameters above have been read. When it is null,
        // this step is skipped.
        if (this.permissions != null) {
            this.permissions.attach(this);
        }
        try {
            this.companyName = this.getParameterWithDefault("resCompany", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.productName = this.getParameterWithDefault("resProduct", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.productUrl = this.getParameterWithDefault("resWebSite", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.resEmail = this.getParameterWithDefault("resEmail", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.hyperlinkDblClick = this.getParameterWithDefault("hyperlinkDblClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationDblClick = this.getParameterWithDefault("annotationDblClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.userId = this.getParameterWithDefault("userId", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.userAdmin = this.getParameterWithDefault("userAdmin", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhance = this.getParameterWithDefault("enhance", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhanceMode = this.getParameterWithDefault("enhanceMode", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            // The parameter name comes from DocumentParameters.enhanceKey, not a literal, as with
            // the two accelerator names above.
            this.enhanceKey = this.getParameterWithDefault(DocumentParameters.enhanceKey.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsRetrieveOnView = this.getParameterWithDefault("thumbsRetrieveOnView", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printLabels = this.getParameterWithDefault("printLabels", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontName = this.getParameterWithDefault("printingFontName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontSize = this.getParameterWithDefault("printingFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontBold = this.getParameterWithDefault("printingFontBold", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesFontName = this.getParameterWithDefault("printingNotesFontName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesFontSize = this.getParameterWithDefault("printingNotesFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingColorHeader = this.getParameterWithDefault("printingColorHeader", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesText = this.getParameterWithDefault("printingNotesText", null);
        } catch (Exception e) {
            // Nothing.
        }
        // printingNotesText falls back to defaultPrintingNotesText only when the first name gave
        // null.
        if (this.printingNotesText == null) {
            try {
                this.printingNotesText = this.getParameterWithDefault("defaultPrintingNotesText", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.printNoteAnnotation = this.getParameterWithDefault("printNoteAnnotation", null);
        } catch (Exception e) {
            // Nothing.
        }
        // printNoteAnnotation falls back to defaultPrintNoteAnnotation in the same way.
        if (this.printNoteAnnotation == null) {
            try {
                this.printNoteAnnotation = this.getParameterWithDefault("defaultPrintNoteAnnotation", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.printingNotesTitleFontSize = this.getParameterWithDefault("printingNotesTitleFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.docCompare = this.getParameterWithDefault("docCompare", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultLinkViewer = this.getParameterWithDefault("defaultLinkViewer", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.border = this.getParameterWithDefault("border", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invert = this.getParameterWithDefault("invert", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fullPrint = this.getParameterWithDefault("fullPrint", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.rightMouseEmulator = this.getParameterWithDefault("rightMouseEmulator", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printJobName = this.getParameterWithDefault("printJobName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.xScroll = this.getParameterWithDefault("xScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.yScroll = this.getParameterWithDefault("yScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoom = this.getParameterWithDefault("areaZoom", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.emptyStickyNotesEnabled = this.getParameterWithDefault("emptyStickyNotesEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoomSticky = this.getParameterWithDefault("areaZoomSticky", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoomEnabled = this.getParameterWithDefault("areaZoomEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.draggingEnabled = this.getParameterWithDefault("draggingEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindowButtons = this.getParameterWithDefault("newWindowButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindow = this.getParameterWithDefault("newWindow", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhanceButton = this.getParameterWithDefault("enhanceButton", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaCrop = this.getParameterWithDefault("areaCrop", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaCropSticky = this.getParameterWithDefault("areaCropSticky", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cacheDecomp = this.getParameterWithDefault("cacheDecomp", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.progressBar = this.getParameterWithDefault("progressBar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.hideAnnotationToolbar = this.getParameterWithDefault("hideAnnotationToolbar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allButtons = this.getParameterWithDefault("allButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allMenus = this.getParameterWithDefault("allMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allKeys = this.getParameterWithDefault("allKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.eventHandler = this.getParameterWithDefault("eventHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.eventInterest = this.getParameterWithDefault("eventInterest", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverEventInterest = this.getParameterWithDefault("serverEventInterest", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSave = this.getParameterWithDefault("annotationSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSaveServlet = this.getParameterWithDefault("annotationSaveServlet", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSavePost = this.getParameterWithDefault("annotationSavePost", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPostPrefix = this.getParameterWithDefault("annotationPostPrefix", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverEventHandler = this.getParameterWithDefault("serverEventHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverFileMonitor = this.getParameterWithDefault("serverFileMonitor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.documentId = this.getParameterWithDefault("documentId", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.logHandler = this.getParameterWithDefault("logHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.openOnClick = this.getParameterWithDefault("openOnClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.openOnClickKey = this.getParameterWithDefault("openOnClickKey", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.openOnClickTarget = this.getParameterWithDefault("openOnClickTarget", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoScroll = this.getParameterWithDefault("autoScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serviceTransformation = this.getParameterWithDefault("serviceTransformation", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPrintDoc = this.getParameterWithDefault("defaultPrintDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultRotateDoc = this.getParameterWithDefault("defaultRotateDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultTransformDoc = this.getParameterWithDefault("defaultTransformDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFileFont = this.getParameterWithDefault("textFileFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultFontHeight = this.getParameterWithDefault("defaultFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPDFPixelDepth = this.getParameterWithDefault("defaultPDFPixelDepth", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPDFResolution = this.getParameterWithDefault("defaultPDFResolution", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAutoLimitPDFResolution = this.getParameterWithDefault("defaultAutoLimitPDFResolution", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoLimitPDFResolutionValue = this.getParameterWithDefault("autoLimitPDFResolutionValue", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.highMemTrigger = this.getParameterWithDefault("highMemTrigger", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationClip = this.getParameterWithDefault("annotationClip", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustOptions = this.getParameterWithDefault("adjustOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustBars = this.getParameterWithDefault("adjustBars", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.brightness = this.getParameterWithDefault("brightness", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.contrast = this.getParameterWithDefault("contrast", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.luminance = this.getParameterWithDefault("luminance", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepPageAdjustments = this.getParameterWithDefault("keepPageAdjustments", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepDocumentAdjustments = this.getParameterWithDefault("keepDocumentAdjustments", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls1 = this.getParameterWithDefault("adjustControls1", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls4 = this.getParameterWithDefault("adjustControls4", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls8 = this.getParameterWithDefault("adjustControls8", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls24 = this.getParameterWithDefault("adjustControls24", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtons = this.getParameterWithDefault("fileButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonOpen = this.getParameterWithDefault("fileButtonOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonClose = this.getParameterWithDefault("fileButtonClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonSave = this.getParameterWithDefault("fileButtonSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeys = this.getParameterWithDefault("fileKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeyOpen = this.getParameterWithDefault("fileKeyOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeyClose = this.getParameterWithDefault("fileKeyClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeySave = this.getParameterWithDefault("fileKeySave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindowKey = this.getParameterWithDefault("newWindowKey", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenus = this.getParameterWithDefault("fileMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuOpen = this.getParameterWithDefault("fileMenuOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuClose = this.getParameterWithDefault("fileMenuClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuSave = this.getParameterWithDefault("fileMenuSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.menuNewWindow = this.getParameterWithDefault("menuNewWindow", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.infoOptions = this.getParameterWithDefault("infoOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.flipOptions = this.getParameterWithDefault("flipOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpURL = this.getParameterWithDefault("helpURL", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpTarget = this.getParameterWithDefault("helpTarget", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.saveAllOptions = this.getParameterWithDefault("saveAllOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magOptions = this.getParameterWithDefault("magOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom100Options = this.getParameterWithDefault("zoom100Options", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom100 = this.getParameterWithDefault("zoom100", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom = this.getParameterWithDefault("zoom", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cachePath = this.getParameterWithDefault("cachePath", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Same trimming as at the start of the method, applied to the second read: "cache//"
        // becomes "cache". The order of the two loops gives the same results as in the first trim.
        if (this.cachePath != null) {
            while (this.cachePath.endsWith("/")) {
                this.cachePath = this.cachePath.substring(0, this.cachePath.length() - 1);
            }
            while (this.cachePath.endsWith("\\")) {
                this.cachePath = this.cachePath.substring(0, this.cachePath.length() - 1);
            }
        }
        try {
            this.states = this.getParameterWithDefault("states", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageButtons = this.getParameterWithDefault("visibleImageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationAllowHideAll = this.getParameterWithDefault("annotationAllowHideAll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.securityDialogJar = this.getParameterWithDefault("securityDialogJar", null);
        } catch (Exception e) {
            // Nothing.
        }
        // These three values go into static fields of GeneralUtil rather than fields of this
        // class.
        try {
            GeneralUtil.dotNetSecurityErrorUrl = this.getParameterWithDefault("dotNetSecurityErrorURL", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            GeneralUtil.dotNetSecurityErrorText = this.getParameterWithDefault("dotNetSecurityErrorText", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            GeneralUtil.dotNetSecurityErrorFile = this.getParameterWithDefault("dotNetSecurityErrorFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageKeys = this.getParameterWithDefault("visibleImageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageMenus = this.getParameterWithDefault("visibleImageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageButtons = this.getParameterWithDefault("imageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageKeys = this.getParameterWithDefault("imageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageMenus = this.getParameterWithDefault("imageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertButtons = this.getParameterWithDefault("invertButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertKeys = this.getParameterWithDefault("invertKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertMenus = this.getParameterWithDefault("invertMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageButtons = this.getParameterWithDefault("pageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageKeys = this.getParameterWithDefault("pageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.selectKeys = this.getParameterWithDefault("selectKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageMenus = this.getParameterWithDefault("pageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.selectMenus = this.getParameterWithDefault("selectMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printButtons = this.getParameterWithDefault("printButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printKeys = this.getParameterWithDefault("printKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMenus = this.getParameterWithDefault("printMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMonoAllowed = this.getParameterWithDefault("printMonoAllowed", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMono = this.getParameterWithDefault("printMono", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printStickyMenus = this.getParameterWithDefault("printStickyMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cacheMenus = this.getParameterWithDefault("cacheMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewButtons = this.getParameterWithDefault("viewButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewButtonsDetail = this.getParameterWithDefault("viewButtonsDetail", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewKeys = this.getParameterWithDefault("viewKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoomKeys = this.getParameterWithDefault("zoomKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewMenus = this.getParameterWithDefault("viewMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.preferenceMenus = this.getParameterWithDefault("preferenceMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpMenus = this.getParameterWithDefault("helpMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.scrollbars = this.getParameterWithDefault("scrollbars", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.statusBar = this.getParameterWithDefault("statusBar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.crc32checksumFile = this.getParameterWithDefault("crc32checksumFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cabbase = this.getParameterWithDefault("cabbase", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The first non-null name wins: cabbase, then cabinets.
        if (this.cabbase == null) {
            try {
                this.cabbase = this.getParameterWithDefault("cabinets", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.archive = this.getParameterWithDefault("archive", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The first non-null name wins, in this order: archive, cache_archive, cache-archive.
        if (this.archive == null) {
            try {
                this.archive = this.getParameterWithDefault("cache_archive", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        if (this.archive == null) {
            try {
                this.archive = this.getParameterWithDefault("cache-archive", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.appName = this.getParameterWithDefault("name", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The name parameter wins, and id is read only when it is absent.
        if (this.appName == null) {
            try {
                this.appName = this.getParameterWithDefault("id", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        // Both archive values are settled before this call, and the checks further down read
        // GeneralUtil.archiveList.
        GeneralUtil.setArchives(this.archive, this.cabbase);
        // Without a mayScript value, or with scripting disabled, an event handler only causes a
        // log line. Loading goes on either way.
        if (this.eventHandler != null) {
            if (this.mayScript == null) {
                jiLogManager.logText(logName, "The MayScript tag needs to be included in your HTML, and set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").");
            } else if (!this.isScriptEnabled()) {
                jiLogManager.logText(logName, "The MayScript tag needs to be set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").");
            }
        }
        // javaPdf is applied to settings before it is tested on the next line.
        this.applyParameter(DocumentParameters.javaPdf);
        // jaiAvailable is set to true only when all four classes load. The first one that fails
        // stops the check, and the flag is then left as it was rather than set to false. Only
        // Exception is caught, so an Error raised while loading a class passes through.
        if (this.settings.isEnabled(DocumentParameters.javaPdf)) {
            // Java PDF can use JAI only when all of its classes can be loaded.
            ClassLoader cl = this.getClass().getClassLoader();
            try {
                Class testClass = cl.loadClass("javax.media.jai.JAI");
                testClass = cl.loadClass("com.sun.media.jai.codec.ImageCodec");
                testClass = cl.loadClass("com.sun.media.imageio.plugins.jpeg2000.J2KImageWriteParam");
                testClass = cl.loadClass("jj2000.j2k.IntegerSpec");
                this.settings.setEnabled(DocumentParameters.jaiAvailable, true);
                jiLogManager.logText(logName, "JAVA PDF (J) can load JAI.");
            } catch (Exception e) {
                jiLogManager.logText(logName, "Java PDF (J) cannot load JAI.");
            }
        }
        // The archive checks below are case-insensitive substring tests. A jar "sec.jar" is found
        // in "a.jar,SEC.JAR" and also inside "mysec.jar". The checks only log, and nothing is
        // stopped.
        if (this.settings.isEnabled(DocumentParameters.securityDialog)) {
            int dotNetVersion = this.settings.getInt(DocumentParameters.securityDialogVersion);
            // The jar name comes from securityDialogJar when that is set, and otherwise from
            // ProductInfo for the configured version. An empty result skips the archive check.
            if (ProductInfo.isSupported(true, dotNetVersion)) {
                String jarName = this.securityDialogJar;
                if (GeneralUtil.isEmpty(jarName)) {
                    jarName = ProductInfo.getJarName(dotNetVersion);
                }
                if (!GeneralUtil.isEmpty(jarName)) {
                    if (GeneralUtil.archiveList != null) {
                        if (GeneralUtil.archiveList.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
                            jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing \"" + jarName + "\" value from ARCHIVE parameter! (\"" + GeneralUtil.archiveList + "\")");
                        }
                    } else {
                        jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing ARCHIVE parameter!");
                    }
                }
            }
        } else if (!GeneralUtil.isEmpty(this.settings.getString(DocumentParameters.securityDialogClass))) {
            String jarName = this.securityDialogJar;
            if (GeneralUtil.isEmpty(jarName)) {
                jiLogManager.logText(logName, "*** ERROR IN HTML *** HTML Parameter securityDialogJar has not been set.");
            } else if (GeneralUtil.archiveList != null) {
                if (GeneralUtil.archiveList.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
                    jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing \"" + jarName + "\" value from ARCHIVE parameter! (\"" + GeneralUtil.archiveList + "\")");
                }
            } else {
                jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing ARCHIVE parameter!");
            }
        }
        // settings is attached last, after every parameter above has been read and javaPdf and
        // jaiAvailable have been set.
        this.settings.attach(this);
    }
}
