package app.document;

/**
 * The options the document view, its helpers and the filters read under their own names, over the
 * same store as DocumentParameters: every ConfigStore is a DocumentFlags. Names that stand for an
 * option of DocumentParameters point at that option.
 */
public class DocumentFlags extends DocumentParameters {
	protected DocumentFlags(String configName) {
		super(configName);
	}

	// Names under which the code reads options of DocumentParameters. licensed is the licence key
	// option, so no parameter sets it.
	public static final HiddenBooleanOption licensed = licenseKey;
	public static final BooleanOption ANNOTATE_EDIT = annotateEdit;
	public static final StringOption ANNOTATION_HIDE_BUTTONS = annotationHideButtons;
	public static final StringOption ANNOTATION_HIDE_CONTEXT_BUTTONS = annotationHideContextButtons;
	public static final StringOption ANNOTATION_HIDE_CONTEXT_BUTTONS_IDS = annotationHideContextButtonsIds;
	public static final BooleanOption ANNOTATIONS_ENABLED = annotate;
	public static final StringOption ATTACHMENT_PARAM = attachmentParameterName;
	public static final BooleanOption AUTO_ENTRY = annotationAutoPrompt;
	public static final BooleanOption DEBUG_FLAG = excelDebug;
	public static final StringOption DOCUMENT_COOKIES = documentCookies;
	public static final BooleanOption oem1Option = filenet;
	public static final BooleanOption oem2Option = iconect;
	public static final BooleanOption officePdfSave = saveOfficeToPDF;
	public static final BooleanOption PRINT_ACCELERATOR = printAccelerator;
	public static final BooleanOption printRange = printRangeAllowed;
	public static final BooleanOption REDACTION_BURN = receiveBurntDoc;
	public static final DoubleOption SHEET_VIEW_MAX_HEIGHT = excelMaxSheetViewHeight;
	public static final DoubleOption SHEET_VIEW_MAX_WIDTH = excelMaxSheetViewWidth;
	public static final BooleanOption STICKY_BARS = thumbsSearchEnabled;

	// Options that the describeChanges listing leaves out. The string arrays re-read the parameters of
	// two string options; the others have no parameter name.
	public static final StringArrayOption firstGroupedStringArray = annotationHideContextButtonsList;
	public static final StringArrayOption secondGroupedStringArray = annotationHideContextButtonsIdsList;
	public static final HiddenBooleanOption firstGroupedBoolean = new HiddenBooleanOption();
	public static final HiddenBooleanOption secondGroupedBoolean = new HiddenBooleanOption();
	public static final HiddenBooleanOption thirdGroupedBoolean = new HiddenBooleanOption();
	public static final HiddenBooleanOption fourthGroupedBoolean = new HiddenBooleanOption();
	public static final HiddenIntegerOption groupedInteger = new HiddenIntegerOption();
	public static final HiddenStringOption firstGroupedString = new HiddenStringOption();
	public static final HiddenStringOption secondGroupedString = new HiddenStringOption();
	public static final HiddenStringOption thirdGroupedString = new HiddenStringOption();
	public static final HiddenStringOption fourthGroupedString = new HiddenStringOption();
	public static final HiddenStringOption fifthGroupedString = new HiddenStringOption();

	// Options read under these names only.
	public static final BooleanOption absoluteRotation = new BooleanOption("absoluteRotation");
	public static final BooleanOption AUTO_LOAD_ANNOTATIONS = new BooleanOption("autoLoadAnnotations");
	public static final BooleanOption BURNABLE_ONLY = new BooleanOption("burnableOnly");
	public static final BooleanOption CUSTOM_LAYOUT = new BooleanOption("customLayout");
	public static final BooleanOption DEFAULT_STAMP = new BooleanOption("defaultStamp");
	public static final BooleanOption DEFAULT_STAMP_MENU = new BooleanOption("defaultStampMenu");
	public static final BooleanOption DEFAULT_STAMPS = new BooleanOption("defaultStamps");
	public static final BooleanOption DEFAULT_TOOLBAR = new BooleanOption("defaultToolbar");
	public static final BooleanOption DETAILED_ENTRY_MODE = new BooleanOption("detailedEntryMode");
	public static final BooleanOption exactFontName = new BooleanOption("exactFontName");
	public static final BooleanOption EXTENDED_STAMPS = new BooleanOption("extendedStamps");
	public static final BooleanOption FINISH_RENDERING_ON_FAST_CLOSE = new BooleanOption("finishRenderingOnFastClose");
	public static final BooleanOption FLAG_M8 = new BooleanOption("flagM8");
	public static final BooleanOption flagKey = new BooleanOption("flagKey");
	public static final BooleanOption forceRender = FORCE_RENDER;
	public static final StringOption INITIAL_OPTIONS = new StringOption("initialOptions");
	public static final BooleanOption KEEP_OVERLAY_OPEN = new BooleanOption("keepOverlayOpen");
	public static final BooleanOption NO_STREAM_WRAP = new BooleanOption("noStreamWrap");
	public static final BooleanOption PRINT = new BooleanOption("print");
	public static final BooleanOption PRINT_FEATURE = new BooleanOption("printFeature");
	public static final BooleanOption RELEASE_ON_CLOSE = new BooleanOption("releaseOnClose");
	public static final BooleanOption renderTypedSaves = new BooleanOption("renderTypedSaves");
	public static final BooleanOption RESOLVE_FILENAMES = new BooleanOption("resolveFilenames");
	public static final BooleanOption rotationAdjust = new BooleanOption("rotationAdjust");
	public static final BooleanOption rotationAnnotationSize = new BooleanOption("rotationAnnotationSize");
	public static final BooleanOption SAVE_ATTACHMENTS = new BooleanOption("saveAttachments");
	public static final BooleanOption SHIFT_KEYS = new BooleanOption("shiftKeys");
	public static final BooleanOption SHOW_ANNOTATION_TOOLBAR = new BooleanOption("showAnnotationToolbar", true);
	public static final BooleanOption SHOW_FILE_NAME = new BooleanOption("showFileName");
	public static final BooleanOption SHOW_PRINT_RESULT = new BooleanOption("showPrintResult");
	public static final BooleanOption SHOW_TEXT_FOR_BATCH = new BooleanOption("showTextForBatch");
	public static final BooleanOption SKIP_ENTRY_FOR_TYPE_15 = new BooleanOption("skipEntryForType15");
	public static final BooleanOption STOP_RENDERING_ON_CLOSE = new BooleanOption("stopRenderingOnClose");
	public static final BooleanOption STREAMER_CACHE = new BooleanOption("streamerCache");
	public static final BooleanOption SYNCHRONIZED_COMMANDS = new BooleanOption("synchronizedCommands");

	// Print and paint options, read through ViewerOptions.
	public static final BooleanOption spoolToTemp = new BooleanOption("spoolToTemp");
	public static final BooleanOption printerOption = new BooleanOption("printerOption");
	public static final BooleanOption paperOption = new BooleanOption("paperOption");
	public static final BooleanOption nativePrint = new BooleanOption("nativePrint");
	public static final BooleanOption ignoreViewTitle = new BooleanOption("ignoreViewTitle");
	public static final BooleanOption printRotation = new BooleanOption("printRotation");
	public static final BooleanOption deferPageRender = new BooleanOption("deferPageRender");

	/**
	 * The boolean option's value in the config named by configName, or its default.
	 */
	public static boolean hasFlag(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	/**
	 * The string option's value in the config named by configName, or its default.
	 */
	public static String lookup(StringOption option, String configName) {
		return getStringOption(configName, option);
	}

	public boolean isSet(BooleanOption option) {
		return getBoolean(option);
	}
}
