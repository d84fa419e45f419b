/*
 * Declares, as public static option objects, the named settings a DocumentConfig can hold, each
 * with its parameter name and often a default, and adds many read and write helpers that pass
 * straight to the DocumentConfig getters and setters. Many options carry an anonymous Validator
 * whose validate method takes the raw parameter text and returns the text to keep in its place, or
 * null; several log rejected input through jiLogManager under the config's name. Some validators
 * read other options for the same config (filenet, filenetKey, saveAntAndWang) or write hidden
 * ones (postDataParam, postSizeParam, postNumDataParam), so the options they read must be set
 * before the option that reads them is validated. Three instance methods turn stored strings into
 * fixed action names. Alias fields give second names to the same option objects, and nested
 * EnumOption subclasses list the choice names of the enumerated settings.
 */
package app.document;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.StringTokenizer;

import app.font.FontFactory;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.UrlCodec;
import valritor.logging.jiLogManager;
import valritor.util.AppletCallback;
import valritor.util.ProductInfo;
import valritor.util.StringUtil;

public class DocumentParameters extends DocumentConfig {
	/**
	 * Protected: outside this package only subclasses can call it, and the static forSource,
	 * lookup and forDocument methods below hand configs out through getConfig instead. The
	 * validators in this class read app.configName to log under it and to find the config's base
	 * URL.
	 */
	protected DocumentParameters(String configName) {
		super(configName);
	}
	/**
	 * Maps the thumbDblClick parameter to one of three action names, 'FullPage', 'Select' or
	 * 'NewWindow'. Every return is one of those three literals, whatever spelling the input used,
	 * so callers can compare the result with equals. Example: 'newWINDOW' fails the first two
	 * tests and matches the third, giving 'NewWindow'.
	 */
	final String allocateValues() {
		String s = getString(thumbDblClick);
		// With no thumbDblClick text, the boolean thumbDblClickSelect decides: true gives
		// 'Select', false gives 'FullPage'. Any non-empty thumbDblClick wins over
		// thumbDblClickSelect, even text that matches none of the names.
		if (GeneralUtil.isEmpty(s)) {
			return getBoolean(thumbDblClickSelect) ? "Select" : "FullPage";
		}
		// The input and each literal both pass through toLowerCaseAscii before equals, so a
		// spelling that differs only in letter case still matches: 'SELECT' gives 'Select'.
		String s1 = StringUtil.toLowerCaseAscii(s);
		if (s1.equals(StringUtil.toLowerCaseAscii("FullPage")))
			return "FullPage";
		if (s1.equals(StringUtil.toLowerCaseAscii("Select")))
			return "Select";
		if (s1.equals(StringUtil.toLowerCaseAscii("NewWindow")))
			return "NewWindow";
		// Unmatched text such as 'Open' gives 'FullPage' without consulting thumbDblClickSelect,
		// so unknown text and an unset value with thumbDblClickSelect true give different results.
		return "FullPage";
	}
	/**
	 * Maps the attachmentTreeDblClick parameter to 'Nothing', 'Select' or 'NewWindow', comparing
	 * lowered forms and returning the literal spelling. An empty value and unmatched text both
	 * give 'NewWindow'. Example: 'select' gives 'Select', 'open' gives 'NewWindow', '' gives
	 * 'NewWindow'.
	 */
	final String copyDefaults() {
		String s = getString(attachmentTreeDblClick);
		if (GeneralUtil.isEmpty(s))
			return "NewWindow";
		String s1 = StringUtil.toLowerCaseAscii(s);
		if (s1.equals(StringUtil.toLowerCaseAscii("Nothing")))
			return "Nothing";
		if (s1.equals(StringUtil.toLowerCaseAscii("Select")))
			return "Select";
		if (s1.equals(StringUtil.toLowerCaseAscii("NewWindow")))
			return "NewWindow";
		return "NewWindow";
	}
	/**
	 * Maps the attachmentTreeSelect parameter with the same three names and the same lowered
	 * comparison as copyDefaults, but both empty and unmatched text fall back to 'Nothing' rather
	 * than 'NewWindow'. Example: 'NEWWINDOW' gives 'NewWindow', while '' and 'open' both give
	 * 'Nothing'.
	 */
	final String attachmentTreeSelectAction() {
		String s = getString(attachmentTreeSelect);
		if (GeneralUtil.isEmpty(s))
			return "Nothing";
		String s1 = StringUtil.toLowerCaseAscii(s);
		if (s1.equals(StringUtil.toLowerCaseAscii("Nothing")))
			return "Nothing";
		if (s1.equals(StringUtil.toLowerCaseAscii("Select")))
			return "Select";
		if (s1.equals(StringUtil.toLowerCaseAscii("NewWindow")))
			return "NewWindow";
		return "Nothing";
	}
	/**
	 * Returns the orientationStatusText integer, treating a stored 0 as not set. Any non-zero
	 * value, negative ones included, is returned untouched; only 0 is replaced, by 1 when flag is
	 * true and by 2 when it is false.
	 */
	final int defaultOrientation(boolean flag) {
		int i = getInt(orientationStatusText);
		// Example: a stored 0 with flag false yields 2, with flag true yields 1; a stored 5 yields
		// 5 whatever flag is.
		if (i == 0)
			i = flag ? 1 : 2;
		return i;
	}
	/**
	 * Read on the config by the showNoteTooltips validator when that option is given an empty
	 * value, so filenet must already hold its value when showNoteTooltips is validated.
	 * OEM_BRANDING further down is another name for this same object.
	 */
	public static final BooleanOption filenet = new BooleanOption("filenet");
	/**
	 * The validator parses the text as a decimal int and passes it through ProductInfo.getSystem,
	 * returning the result as text. Any exception, from parseInt or from getSystem, leaves the
	 * result at 0, so 'abc', '' and null all give '0' and this validator never returns null.
	 * OEM_PRODUCT_ID below is another name for this option.
	 */
	public static final IntegerOption filenetSystem = new IntegerOption("filenetSystem", new app.document.DocumentConfig.Validator() {
		public String validate(String value, BaseOption option, DocumentConfig config) {
			int i = 0;
			try {
				i = ProductInfo.getSystem(Integer.parseInt(value));
			} catch (Exception exception) {
			}
			return Integer.toString(i);
		}
	});
	/**
	 * Same scheme as filenetSystem but through ProductInfo.getEdition: unparsable text, or any
	 * exception thrown, gives '0', and the validator never returns null. OEM_PRODUCT_EDITION below
	 * names this same option.
	 */
	public static final IntegerOption filenetEdition = new IntegerOption("filenetEdition", new app.document.DocumentConfig.Validator() {
		public String validate(String value, BaseOption option, DocumentConfig config) {
			int i = 0;
			try {
				i = ProductInfo.getEdition(Integer.parseInt(value));
			} catch (Exception exception) {
			}
			return Integer.toString(i);
		}
	});
	/**
	 * The default -1 stands for no key: the allowOpenWithoutAnnotations validator overrides its
	 * own input only when this option holds something other than -1.
	 */
	public static final IntegerOption filenetKey = new IntegerOption("filenetKey", -1);
	public static final BooleanOption docThumbsEnabled = new BooleanOption("docThumbsEnabled");
	public static final BooleanOption forceJavaPdfDecoder = new BooleanOption("forceJavaPdfDecoder");
	/**
	 * javaPdf and jaiAvailable further down are other names for javaPdfDecoderEnabled and
	 * javaPdfUseJAI; both default to false here.
	 */
	public static final BooleanOption javaPdfDecoderEnabled = new BooleanOption("javaPdfDecoderEnabled", false);
	public static final BooleanOption javaPdfUseJAI = new BooleanOption("javaPdfUseJAI", false);
	/**
	 * The hidden options here and further down are built with no name string, only an optional
	 * boolean argument, unlike the named options around them; code reaches them through their
	 * fields.
	 */
	public static final HiddenBooleanOption hiddenFlag1 = new HiddenBooleanOption(true);
	public static final BooleanOption oldThumbnailRotationLogic = new BooleanOption("oldThumbnailRotationLogic");
	public static final BooleanOption integrateUserTransforms = new BooleanOption("integrateUserTransforms");
	public static final BooleanOption allowHeaderTags = new BooleanOption("allowHeaderTags", true);
	public static final HiddenBooleanOption hiddenFlag2 = new HiddenBooleanOption();
	public static final BooleanOption version3Features = new BooleanOption("version3Features", true);
	public static final BooleanOption processClip = new BooleanOption("processClip", true);
	public static final BooleanOption allowDocumentBaseMacro = new BooleanOption("allowDocumentBaseMacro");
	/**
	 * The default is computed once, when the class is initialized, by calling
	 * FontFactory.toColdTextResolution(-1). The validator parses the text with parseIntSafe and
	 * passes the number through the same function, so a validated value is always one that
	 * toColdTextResolution returned, written back as decimal text.
	 */
	public static final IntegerOption coldTextResolution = new IntegerOption("coldTextResolution",
			FontFactory.toColdTextResolution(-1), new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					return String.valueOf(FontFactory.toColdTextResolution(GeneralUtil.parseIntSafe(s)));
				}
			});
	public static final HiddenBooleanOption hiddenFlag3 = new HiddenBooleanOption(true);
	public static final BooleanOption autoCOLDResolution = new BooleanOption("autoCOLDResolution", true);
	public static final BooleanOption thumbnailAutoCOLDResolution = new BooleanOption("thumbnailAutoCOLDResolution", true);
	public static final BooleanOption implementCOLD400200Fix = new BooleanOption("implementCOLD400200Fix", true);
	public static final BooleanOption implementCOLD300200Fix = new BooleanOption("implementCOLD300200Fix", true);
	public static final IntegerOption filenetColdHeaderMode = new IntegerOption("filenetColdHeaderMode");
	public static final HiddenBooleanOption hiddenFlag4 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag5 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag6 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag7 = new HiddenBooleanOption();
	/**
	 * The name string holds two comma-separated parameter names; several options below are
	 * declared the same way, such as IMCWVshutdownFix, mouseRightButtonEnabled,
	 * dialogRecycleOffset, receiveBurntDoc and the two toolbar collapse options.
	 */
	public static final BooleanOption nonFilenetSystemDebug = new BooleanOption("nonFilenetSystemDebug,nonFilenetSystemColdDebug");
	public static final BooleanOption filenetColdBackgroundImageResolutionFix = new BooleanOption("filenetColdBackgroundImageResolutionFix", true);
	public static final BooleanOption filenetColdUseForegroundResolution = new BooleanOption("filenetColdUseForegroundResolution", true);
	public static final BooleanOption filenetColdCourierMediumRoman9MonospaceFix = new BooleanOption("filenetColdCourierMediumRoman9MonospaceFix", true);
	public static final BooleanOption filenetColdLaserMono200LineHeight = new BooleanOption("FilenetColdLaserMono200LineHeight", true);
	public static final BooleanOption filenetcoldTestBackgroundForTextFile = new BooleanOption("filenetcoldTestBackgroundForTextFile");
	public static final BooleanOption filenetLaserCOLD20x32FontHasDPINoSpacingFix = new BooleanOption("filenetLaserCOLD20x32FontHasDPINoSpacingFix", true);
	public static final BooleanOption filenetCOLDIgnoreLinePerInchWhenNoI = new BooleanOption("filenetCOLD_IgnoreLinePerInchWhenNoI");
	public static final BooleanOption filenetCOLDRoundBackgroundResolution = new BooleanOption("filenetCOLDRoundBackgroundResolution", true);
	public static final BooleanOption filenetcoldAlternateLaserCold20x32 = new BooleanOption("filenetcoldAlternateLaserCold20x32", true);
	public static final BooleanOption filenetcoldIgnoreEmbeddedCtrlTPCodes = new BooleanOption("filenetcoldIgnoreEmbeddedCtrlTPCodes", true);
	public static final BooleanOption implementCOLD350200Fix = new BooleanOption("implementCOLD350200Fix", true);
	public static final BooleanOption coldDocZeroDefaultSoftMargins = new BooleanOption("coldDocZeroDefaultSoftMargins", true);
	public static final BooleanOption IMCWVshutdownFix = new BooleanOption("IMCWVshutdownFix,winCloseShutdownFix");
	public static final BooleanOption synchronizeFilterAbort = new BooleanOption("synchronizeFilterAbort", true);
	public static final BooleanOption vignette = new BooleanOption("vignette");
	public static final BooleanOption enableSharpEnhanceModes = new BooleanOption("enableSharpEnhanceModes", true);
	public static final BooleanOption useWindowsTempPath = new BooleanOption("useWindowsTempPath", true);
	public static final BooleanOption ACMDownloadPrompt = new BooleanOption("ACMDownloadPrompt");
	public static final BooleanOption ACMEnabled = new BooleanOption("ACMEnabled", true);
	public static final BooleanOption ACMCanRemoveCachedVersion = new BooleanOption("ACMCanRemoveCachedVersion", true);
	public static final BooleanOption showHotKeys = new BooleanOption("showHotKeys", true);
	public static final BooleanOption ramAnnots = new BooleanOption("ramAnnots", true);
	public static final BooleanOption htmlencoding = new BooleanOption("htmlencoding");
	public static final BooleanOption png = new BooleanOption("png", true);
	public static final BooleanOption filenetcold = new BooleanOption("filenetcold", true);
	public static final BooleanOption extraRetrievalMessages = new BooleanOption("extraRetrievalMessages", true);
	public static final BooleanOption estimatedTimes = new BooleanOption("estimatedTimes", true);
	public static final BooleanOption wangtextborder = new BooleanOption("wangtextborder");
	public static final BooleanOption unsupportedWangError = new BooleanOption("unsupportedWangError", true);
	public static final BooleanOption enhanceMenu = new BooleanOption("enhanceMenu", true);
	public static final BooleanOption prefOverrideAnnotationToolbar = new BooleanOption("prefOverrideAnnotationToolbar");
	public static final BooleanOption printAcceleratorReverseMono = new BooleanOption("printAcceleratorReverseMono");
	public static final BooleanOption printAcceleratorForgetSettings = new BooleanOption("printAcceleratorForgetSettings");
	public static final BooleanOption useErrorFiles = new BooleanOption("useErrorFiles");
	public static final BooleanOption annotationEditPasswordModify = new BooleanOption("annotationEditPasswordModify");
	public static final BooleanOption annotationEditPasswordSecurity = new BooleanOption("annotationEditPasswordSecurity");
	public static final BooleanOption annotationEditPasswordText = new BooleanOption("annotationEditPasswordText");
	public static final BooleanOption annotationTextLimitReachedMessage = new BooleanOption("annotationTextLimitReachedMessage", true);
	public static final BooleanOption oldStyleClipCopy = new BooleanOption("oldStyleClipCopy");
	public static final BooleanOption tiffSaveVersion6Jpeg = new BooleanOption("tiffSaveVersion6Jpeg", true);
	public static final BooleanOption tiffForceLZWsave = new BooleanOption("tiffForceLZWsave");
	public static final BooleanOption tiffForceJPEGsave = new BooleanOption("tiffForceJPEGsave");
	public static final BooleanOption tiffSaveRotation = new BooleanOption("tiffSaveRotation");
	public static final BooleanOption suppressMenusDuringOpen = new BooleanOption("suppressMenusDuringOpen");
	public static final BooleanOption annotationDynamicTextCreation = new BooleanOption("annotationDynamicTextCreation", true);
	public static final BooleanOption defaultAutoLimitPDFResolution = new BooleanOption("defaultAutoLimitPDFResolution");
	public static final BooleanOption autoLimitJPEG2000Resolution = new BooleanOption("autoLimitJPEG2000Resolution", true);
	public static final BooleanOption annotate = new BooleanOption("annotate", true);
	public static final BooleanOption annotationEditButton = new BooleanOption("annotationEditButton", true);
	public static final BooleanOption forcePrintsPerPage = new BooleanOption("forcePrintsPerPage");
	public static final BooleanOption forcegc = new BooleanOption("forcegc");
	public static final BooleanOption showNoteIds = new BooleanOption("showNoteIds", true);
	public static final BooleanOption msJVMMouseWheelExtensions = new BooleanOption("msJVMMouseWheelExtensions", true);
	public static final BooleanOption resolutionEqualization = new BooleanOption("resolutionEqualization");
	public static final BooleanOption resolutionPrintAdjustment = new BooleanOption("resolutionPrintAdjustment", true);
	public static final BooleanOption printLabelBorder = new BooleanOption("printLabelBorder");
	public static final BooleanOption printingFontSelectionEnabled = new BooleanOption("printingFontSelectionEnabled");
	public static final BooleanOption abortPrintOnAppletClose = new BooleanOption("abortPrintOnAppletClose", true);
	public static final BooleanOption allowAnnotationAutoScroll = new BooleanOption("allowAnnotationAutoScroll");
	public static final BooleanOption allowAnnotationMove = new BooleanOption("allowAnnotationMove");
	public static final BooleanOption printingColorHeader = new BooleanOption("printingColorHeader");
	public static final BooleanOption printingNotesStandardFont = new BooleanOption("printingNotesStandardFont", true);
	public static final BooleanOption disablePrintCopies = new BooleanOption("disablePrintCopies");
	public static final BooleanOption annotationAllowControlCodes = new BooleanOption("annotationAllowControlCodes");
	public static final BooleanOption useFileNetStandardStamps = new BooleanOption("useFileNetStandardStamps", true);
	public static final BooleanOption allowAnnotationInvert = new BooleanOption("allowAnnotationInvert", true);
	public static final BooleanOption stampAnnotationResize = new BooleanOption("stampAnnotationResize", true);
	public static final BooleanOption stampAnnotationKeepAspect = new BooleanOption("stampAnnotationKeepAspect", true);
	public static final BooleanOption matchStampResolution = new BooleanOption("matchStampResolution");
	public static final BooleanOption annotationAutoWrap = new BooleanOption("annotationAutoWrap", true);
	public static final BooleanOption autoScaleNewStamps = new BooleanOption("autoScaleNewStamps");
	public static final BooleanOption displayAnnotationsIfError = new BooleanOption("displayAnnotationsIfError");
	public static final BooleanOption textAndStampBoundsChecking = new BooleanOption("textAndStampBoundsChecking", true);
	public static final BooleanOption applyPngMonoPrefix = new BooleanOption("applyPngMonoPrefix", true);
	public static final BooleanOption infoOptionsShowSize = new BooleanOption("infoOptionsShowSize", true);
	public static final BooleanOption infoOptionsShowSizeCm = new BooleanOption("infoOptionsShowSizeCm", true);
	public static final BooleanOption docButtonsInNW = new BooleanOption("docButtonsInNW", true);
	public static final BooleanOption snapZoom = new BooleanOption("snapZoom", true);
	public static final BooleanOption zoomWithMouseWheel = new BooleanOption("zoomWithMouseWheel", true);
	public static final BooleanOption annotationsStickyAcrossPages = new BooleanOption("annotationsStickyAcrossPages", true);
	public static final BooleanOption flickScrollEnabled = new BooleanOption("flickScrollEnabled", true);
	public static final BooleanOption offscreenHighlightEnabled = new BooleanOption("offscreenHighlightEnabled", true);
	public static final BooleanOption rotateAnnotationsWithView = new BooleanOption("rotateAnnotationsWithView");
	public static final BooleanOption overrideRotateAnnotationsWithViewP8Test = new BooleanOption("overrideRotateAnnotationsWithViewP8Test");
	public static final BooleanOption overlayAdjustmentUIAllowed = new BooleanOption("overlayAdjustmentUIAllowed");
	public static final BooleanOption overlayAdjustmentUIEnabled = new BooleanOption("overlayAdjustmentUIEnabled", true);
	public static final BooleanOption overlayBackgroundAsDefault = new BooleanOption("overlayBackgroundAsDefault");
	public static final BooleanOption allowAnnotationRotationOnTags = new BooleanOption("allowAnnotationRotationOnTags", true);
	public static final BooleanOption java1NTBackgroundPrinting = new BooleanOption("java1NTBackgroundPrinting", true);
	/**
	 * SYSTEM_PROPERTIES further down names this option, and SYSTEM_PROPERTIES_ENABLED names
	 * allowSystemPropertyOverride, declared a few lines below.
	 */
	public static final StringOption systemPropertyOverride = new StringOption("systemPropertyOverride");
	public static final StringOption JSShutdownHandlerEvent = new StringOption("JSShutdownHandlerEvent");
	public static final StringOption customAnnotationToolTip = new StringOption("customAnnotationToolTip");
	public static final StringOption fixedSavePath = new StringOption("fixedSavePath");
	public static final StringOption FilenetColdExternalProperties = new StringOption("FilenetColdExternalProperties");
	/**
	 * licenseSuffix further down is another name for this same object.
	 */
	public static final StringOption licPostfix = new StringOption("licPostfix");
	public static final StringOption DocXFilterDecoder = new StringOption("DocXFilterDecoder");
	public static final StringOption XlsxFilterDecoder = new StringOption("XlsxFilterDecoder");
	public static final StringOption PptxFilterDecoder = new StringOption("PptxFilterDecoder");
	/**
	 * A different object from docXFilterEnabled further down, whose identifier and parameter name
	 * differ from this one only in the case of the first letter; that one gives no default while
	 * this one defaults to true. WORD_FILTER_FLAG names this object, not the other.
	 */
	public static final BooleanOption DocXFilterEnabled = new BooleanOption("DocXFilterEnabled", true);
	public static final BooleanOption PptXFilterEnabled = new BooleanOption("PptXFilterEnabled", true);
	public static final BooleanOption XlsXFilterEnabled = new BooleanOption("XlsXFilterEnabled", true);
	public static final BooleanOption emailFilterEnabled = new BooleanOption("emailFilterEnabled", true);
	public static final BooleanOption uvFilterEnabled = new BooleanOption("uvFilterEnabled", true);
	public static final StringOption bidiBaseDirection = new StringOption("bidiBaseDirection");
	public static final IntegerOption rotateDibMaxBufferSize = new IntegerOption("rotateDibMaxBufferSize", 2);
	public static final IntegerOption tiffg3ExtraEOLChecking = new IntegerOption("tiffg3ExtraEOLChecking", 1);
	/**
	 * GeneralUtil.getCacheLevel() is called once, when the class is initialized, and its result
	 * becomes this option's default; later calls that would return a different level do not move
	 * the default. flagMask below is another name for this option.
	 */
	public static final IntegerOption lowerCaseLocale = new IntegerOption("lowerCaseLocale", GeneralUtil.getCacheLevel());
	public static final BooleanOption allowSystemPropertyOverride = new BooleanOption("allowSystemPropertyOverride");
	public static final BooleanOption contentLengthIgnoreUnset = new BooleanOption("contentLengthIgnoreUnset", true);
	public static final BooleanOption proAboutMenuText = new BooleanOption("proAboutMenuText", true);
	public static final BooleanOption javascriptTestAPI = new BooleanOption("javascriptTestAPI");
	public static final BooleanOption storeRenderedChecksum = new BooleanOption("storeRenderedChecksum");
	public static final BooleanOption useJRECacheForRepositoryFiles = new BooleanOption("useJRECacheForRepositoryFiles");
	public static final BooleanOption disableJREPluginCache = new BooleanOption("disableJREPluginCache");
	public static final BooleanOption useJRECacheForCustomResources = new BooleanOption("useJRECacheForCustomResources", true);
	public static final BooleanOption useStaticAppletDispatchLock = new BooleanOption("useStaticAppletDispatchLock", true);
	public static final BooleanOption installJSShutdownHandler = new BooleanOption("installJSShutdownHandler", true);
	public static final BooleanOption jvmShutdownFix = new BooleanOption("jvmShutdownFix", true);
	public static final BooleanOption enableShutdownDialogs = new BooleanOption("enableShutdownDialogs");
	public static final BooleanOption JSNewlines = new BooleanOption("JSNewlines");
	public static final BooleanOption filenetUpdateStatusOnZOrderChange = new BooleanOption("filenetUpdateStatusOnZOrderChange");
	public static final BooleanOption rotateDibPerformance = new BooleanOption("rotateDibPerformance", true);
	public static final BooleanOption filenetIDMResolution = new BooleanOption("filenetIDMResolution");
	public static final BooleanOption filenetIDMLinewidth = new BooleanOption("filenetIDMLinewidth");
	public static final BooleanOption abortSaveOnShutdown = new BooleanOption("abortSaveOnShutdown", true);
	public static final BooleanOption alwaysShowCustomAnnotationTooltip = new BooleanOption("alwaysShowCustomAnnotationTooltip");
	public static final BooleanOption useAWTList = new BooleanOption("useAWTList");
	public static final BooleanOption reuseDibCreateInFillDib = new BooleanOption("reuseDibCreateInFillDib");
	public static final BooleanOption useStartBoundsThread = new BooleanOption("useStartBoundsThread", true);
	public static final BooleanOption uvPostscript = new BooleanOption("uvPostscript", true);
	public static final BooleanOption uvHPGL = new BooleanOption("uvHPGL", true);
	public static final BooleanOption streamerBulkResourceMode = new BooleanOption("streamerBulkResourceMode", true);
	public static final BooleanOption persistViewProcessingProperties = new BooleanOption("persistViewProcessingProperties", true);
	public static final BooleanOption filenetAnnotationSecurityNoAdd = new BooleanOption("filenetAnnotationSecurityNoAdd");
	public static final BooleanOption filenetAnnotationOutputCreator = new BooleanOption("filenetAnnotationOutputCreator");
	public static final BooleanOption repLockCheck = new BooleanOption("repLockCheck", true);
	public static final BooleanOption acmLockCheck = new BooleanOption("acmLockCheck", true);
	public static final BooleanOption unloadNativeLibs = new BooleanOption("unloadNativeLibs", true);
	public static final BooleanOption accuratePageCount = new BooleanOption("accuratePageCount", true);
	public static final BooleanOption fireAnnotationUpdatedOnSaveableOnly = new BooleanOption("fireAnnotationUpdatedOnSaveableOnly", true);
	public static final BooleanOption filenetAllowAnnotationPostPrefix = new BooleanOption("filenetAllowAnnotationPostPrefix", true);
	public static final BooleanOption allowTextFind = new BooleanOption("allowTextFind", true);
	public static final BooleanOption useOldViewerEventDispatcher = new BooleanOption("useOldViewerEventDispatcher");
	public static final BooleanOption useOldFileTypeDetection = new BooleanOption("useOldFileTypeDetection");
	public static final BooleanOption useOldPrintTextAnnotationTest = new BooleanOption("useOldPrintTextAnnotationTest");
	public static final BooleanOption allowWindowsBrowserF10 = new BooleanOption("allowWindowsBrowserF10");
	public static final BooleanOption annotationDateTimeDefaultLocaleOnly = new BooleanOption("annotationDateTimeDefaultLocaleOnly");
	/**
	 * Keeps a locale string only when GeneralUtil.findLocale finds a match for it. Empty input
	 * gives null with no log entry; unmatched text is logged under the config's name together with
	 * the option name and also gives null. Matched text is returned exactly as given, not replaced
	 * by a canonical locale name.
	 */
	public static final StringOption annotationDateTimeOutputLocale = new StringOption("annotationDateTimeOutputLocale",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					String ret = null;

					if (GeneralUtil.isEmpty(newValue)) {
						ret = null;
					} else {
						// Only whether findLocale returns null matters here; the Locale it finds
						// is discarded, and the second argument is passed as false.
						if (GeneralUtil.findLocale(newValue, false) == null) {
							jiLogManager.logText(app.configName,
									"Invalid value specified for " + option.getName() + ": " + newValue);
						} else {
							ret = newValue;
						}
					}
					return ret;
				}
			});
	public static final BooleanOption filenetAllowLabelTextEdit = new BooleanOption("filenetAllowLabelTextEdit");
	public static final BooleanOption filenetMinimumAnnotationFontSize = new BooleanOption("filenetMinimumAnnotationFontSize", true);
	public static final BooleanOption tiffRGBFixBitsPerSample = new BooleanOption("tiffRGBFixBitsPerSample", true);
	public static final BooleanOption tiffBilevelUsePalette = new BooleanOption("tiffBilevelUsePalette", true);
	public static final BooleanOption detectRepeatedImageData = new BooleanOption("detectRepeatedImageData", true);
	/**
	 * A separate object from DocXFilterEnabled above, declared with no default of its own;
	 * WORD_FILTER_FLAG does not refer to this one.
	 */
	public static final BooleanOption docXFilterEnabled = new BooleanOption("docXFilterEnabled");
	public static final BooleanOption officeFilterAllowResolutionChange = new BooleanOption("officeFilterAllowResolutionChange", true);
	public static final BooleanOption useCustomPixGrabNon24bit = new BooleanOption("useCustomPixGrabNon24bit", true);
	public static final BooleanOption allowByteLinesUseFile = new BooleanOption("allowByteLinesUseFile", true);
	public static final BooleanOption processImageStampsInBands = new BooleanOption("processImageStampsInBands", true);
	public static final BooleanOption allowForceByteFileCache = new BooleanOption("allowForceByteFileCache", true);
	public static final BooleanOption tiffg32dReducedErrorChecking = new BooleanOption("tiffg32dReducedErrorChecking");
	public static final BooleanOption updateImageHeaderInFillDib = new BooleanOption("updateImageHeaderInFillDib");
	public static final BooleanOption printAcceleratorExtraLandscapeSizeChecks = new BooleanOption("printAcceleratorExtraLandscapeSizeChecks");
	public static final BooleanOption recalculateDisplayBoundsOnSetPage = new BooleanOption("recalculateDisplayBoundsOnSetPage");
	public static final BooleanOption annotationDynamicFontOldLocation = new BooleanOption("annotationDynamicFontOldLocation");
	public static final BooleanOption gifDetectAutoInvert = new BooleanOption("gifDetectAutoInvert");
	/**
	 * Java identifiers cannot begin with a digit, so the field name spells out the parameter name
	 * '2ndMonitorMousePatch'; search for the quoted name when tracing where the parameter is set.
	 */
	public static final BooleanOption twoMonitorMousePatch = new BooleanOption("2ndMonitorMousePatch", true);
	public static final BooleanOption newWindowNoCommandQueue = new BooleanOption("newWindowNoCommandQueue");
	public static final BooleanOption extendedCacheData = new BooleanOption("extendedCacheData", true);
	public static final BooleanOption useAcceptLanguageHTTPHeader = new BooleanOption("useAcceptLanguageHTTPHeader");
	public static final BooleanOption sendCookiesWithCookieHeader = new BooleanOption("sendCookiesWithCookieHeader");
	public static final BooleanOption useDelayedScrollWheel = new BooleanOption("useDelayedScrollWheel", true);
	public static final BooleanOption oldRenderToFileMemoryAllocation = new BooleanOption("oldRenderToFileMemoryAllocation");
	public static final BooleanOption disableExtraResourceFileTest = new BooleanOption("disableExtraResourceFileTest");
	public static final BooleanOption debugServerConnectionData = new BooleanOption("debugServerConnectionData");
	public static final BooleanOption imagestampResourceLowercase = new BooleanOption("imagestampResourceLowercase");
	public static final BooleanOption annotationTextAlwaysUseInputBox = new BooleanOption("annotationTextAlwaysUseInputBox");
	public static final BooleanOption uncompressedtiffFillOrder2Old = new BooleanOption("uncompressedtiffFillOrder2Old");
	public static final BooleanOption textannotationLineWrapOnSpacesOnly = new BooleanOption("textannotationLineWrapOnSpacesOnly");
	public static final BooleanOption filenetOldAnnotationTextScaleUpdate = new BooleanOption("filenetOldAnnotationTextScaleUpdate");
	public static final BooleanOption pdfSearchUseLibraryWordSplitter = new BooleanOption("pdfSearchUseLibraryWordSplitter");
	public static final BooleanOption pdfsearchSingleByteCharsOnly = new BooleanOption("pdfsearchSingleByteCharsOnly");
	public static final BooleanOption detectInProcLibs = new BooleanOption("detectInProcLibs", true);
	public static final BooleanOption disposeDialogsEDT = new BooleanOption("disposeDialogsEDT", true);
	public static final BooleanOption letterWrapDynamicText = new BooleanOption("letterWrapDynamicText", true);
	public static final BooleanOption filenetIDMPreventResolutionSwap = new BooleanOption("filenetIDMPreventResolutionSwap");
	public static final BooleanOption filenetIDMRemove45DegreeRotation = new BooleanOption("filenetIDMRemove45DegreeRotation", true);
	public static final BooleanOption enablePhotometricColorReverse = new BooleanOption("enablePhotometricColorReverse");
	public static final BooleanOption simpleSelectionPointCoordCalculation = new BooleanOption("simpleSelectionPointCoordCalculation");
	public static final BooleanOption autoEnhancemodeZoom = new BooleanOption("autoEnhancemodeZoom", true);
	public static final BooleanOption annotationStrikethruSmallScale = new BooleanOption("annotationStrikethruSmallScale", true);
	public static final BooleanOption useMimeTypeLookup = new BooleanOption("useMimeTypeLookup", true);
	public static final BooleanOption fileAttachmentViewingEnabled = new BooleanOption("fileAttachmentViewingEnabled", true);
	public static final BooleanOption fileAttachmentHandling = new BooleanOption("fileAttachmentHandling", true);
	public static final BooleanOption singleScrollKeyEvent = new BooleanOption("singleScrollKeyEvent", true);
	public static final BooleanOption deleteRestartedDibFile = new BooleanOption("deleteRestartedDibFile", true);
	public static final BooleanOption synchronizeDibWorkerThread = new BooleanOption("synchronizeDibWorkerThread", true);
	public static final BooleanOption printRangeExtraErrorMessages = new BooleanOption("printRangeExtraErrorMessages", true);
	public static final BooleanOption shutdowndialogButtonMsgTranslations = new BooleanOption("shutdowndialogButtonMsgTranslations", true);
	public static final BooleanOption pageCountGenerateSeparateThread = new BooleanOption("pageCountGenerateSeparateThread", true);
	public static final BooleanOption tifflzw_1bit_maxstripsize = new BooleanOption("tifflzw_1bit_maxstripsize", true);
	public static final BooleanOption preventJREUnloadOnShutdown = new BooleanOption("preventJREUnloadOnShutdown", true);
	public static final BooleanOption convertToMonoSetWhiteColor = new BooleanOption("convertToMonoSetWhiteColor", true);
	public static final BooleanOption simpleJFIFDetection = new BooleanOption("simpleJFIFDetection");
	public static final BooleanOption burnMultiPage = new BooleanOption("burnMultiPage");
	public static final BooleanOption burnUseGZip = new BooleanOption("burnUseGZip", true);
	public static final BooleanOption burnIncrementalAnnotations = new BooleanOption("burnIncrementalAnnotations", true);
	public static final BooleanOption excludeBurnableAnnotsFromSave = new BooleanOption("excludeBurnableAnnotsFromSave");
	public static final BooleanOption excludeBurnedAnnotsFromSave = new BooleanOption("excludeBurnedAnnotsFromSave");
	public static final BooleanOption oleAccLockupFix = new BooleanOption("oleAccLockupFix");
	public static final BooleanOption annotationAlignmentSupport = new BooleanOption("annotationAlignmentSupport");
	public static final BooleanOption printAcceleratorDisableThreading = new BooleanOption("printAcceleratorDisableThreading");
	public static final BooleanOption invisibleAppletNewWindow = new BooleanOption("invisibleAppletNewWindow");
	public static final BooleanOption allowCorruptDIBHeaders = new BooleanOption("allowCorruptDIBHeaders");
	public static final BooleanOption loadPdfDllsInNativeCode = new BooleanOption("loadPdfDllsInNativeCode", true);
	public static final BooleanOption allowStickyAnnotationsNoRightButton = new BooleanOption("allowStickyAnnotationsNoRightButton", true);
	public static final BooleanOption stickyAndSelectionAnnotationInteractions = new BooleanOption("stickyAndSelectionAnnotationInteractions", true);
	public static final BooleanOption obfuscateUV = new BooleanOption("obfuscateUV", true);
	public static final BooleanOption allowAccentedCharsInCachePath = new BooleanOption("allowAccentedCharsInCachePath", true);
	public static final HiddenBooleanOption hiddenFlag8 = new HiddenBooleanOption(true);
	public static final BooleanOption showAnnotationBurnPrompt = new BooleanOption("showAnnotationBurnPrompt", true);
	public static final BooleanOption annotationStreamRestore = new BooleanOption("annotationStreamRestore", true);
	public static final BooleanOption printingNotesStandardFontBidiAlign = new BooleanOption("printingNotesStandardFontBidiAlign", true);
	public static final BooleanOption java2filedialogs = new BooleanOption("java2filedialogs", true);
	public static final BooleanOption ie7filedialogtest = new BooleanOption("ie7filedialogtest", true);
	public static final BooleanOption enableFirstLastDocButtons = new BooleanOption("enableFirstLastDocButtons", true);
	public static final BooleanOption enableDocButtons = new BooleanOption("enableDocButtons", true);
	public static final BooleanOption displayDocButtons = new BooleanOption("displayDocButtons", true);
	public static final BooleanOption checkComponentVersion = new BooleanOption("checkComponentVersion", true);
	public static final BooleanOption convertHttpResponseCodes = new BooleanOption("convertHttpResponseCodes", true);
	public static final BooleanOption useStaticPDFJNILOCK = new BooleanOption("useStaticPDFJNILOCK", true);
	public static final BooleanOption hideAnnotationButtonsInHtmlOnly = new BooleanOption("hideAnnotationButtonsInHtmlOnly");
	public static final BooleanOption useOldPDFFileDetection = new BooleanOption("useOldPDFFileDetection");
	public static final BooleanOption printDialogWin2kOnTop = new BooleanOption("printDialogWin2kOnTop", true);
	public static final BooleanOption updateThumbsAfterDocOpened = new BooleanOption("updateThumbsAfterDocOpened", true);
	public static final BooleanOption progressBarAllowed = new BooleanOption("progressBarAllowed", true);
	public static final BooleanOption displayPageLabels = new BooleanOption("displayPageLabels", true);
	public static final BooleanOption thumbsImageEnabled = new BooleanOption("thumbsImageEnabled", true);
	public static final BooleanOption thumbsTextEnabled = new BooleanOption("thumbsTextEnabled", true);
	public static final BooleanOption docThumbsImageEnabled = new BooleanOption("docThumbsImageEnabled", true);
	public static final BooleanOption docThumbsTextEnabled = new BooleanOption("docThumbsTextEnabled", true);
	public static final BooleanOption RTLrightAlign = new BooleanOption("RTLrightAlign", true);
	public static final BooleanOption defaultZoomDoc = new BooleanOption("defaultZoomDoc");
	public static final BooleanOption thirdPartyFileCache = new BooleanOption("thirdPartyFileCache", true);
	public static final BooleanOption annotationSaveSeparatePages = new BooleanOption("annotationSaveSeparatePages", true);
	public static final HiddenBooleanOption hiddenFlag9 = new HiddenBooleanOption(true);
	public static final BooleanOption delayRepaint = new BooleanOption("delayRepaint");
	public static final BooleanOption addEscapeCharactersToXML = new BooleanOption("addEscapeCharactersToXML");
	public static final BooleanOption java2PrintSetupDialog = new BooleanOption("java2PrintSetupDialog", true);
	public static final BooleanOption systemInfoShortcutEnabled = new BooleanOption("systemInfoShortcutEnabled", true);
	public static final BooleanOption htmlListShortcutEnabled = new BooleanOption("htmlListShortcutEnabled", true);
	public static final BooleanOption makeSaveNameSafe = new BooleanOption("makeSaveNameSafe", true);
	public static final BooleanOption filenetKeepBackground = new BooleanOption("filenetKeepBackground");
	public static final BooleanOption maxColorMemory = new BooleanOption("maxColorMemory", true);
	public static final BooleanOption annotationNoteTextWrapping = new BooleanOption("annotationNoteTextWrapping");
	public static final BooleanOption mouseRightButtonEnabled = new BooleanOption("mouseRightButtonEnabled,enableAlternativeOpOnButtons", true);
	public static final BooleanOption tiffSaveThumbsAntiAliased = new BooleanOption("tiffSaveThumbsAntiAliased");
	public static final IntegerOption annotationsLoadMode = new IntegerOption("annotationsLoadMode");
	public static final BooleanOption textIgnoreBlankLines = new BooleanOption("textIgnoreBlankLines");
	public static final BooleanOption imageSaveAllToServer = new BooleanOption("imageSaveAllToServer");
	public static final BooleanOption allowSelectAnnotation = new BooleanOption("allowSelectAnnotation");
	/**
	 * Accepts only a positive decimal integer. Empty text, text that Integer.parseInt rejects
	 * (surrounding spaces included) and values of 0 or below all give null; accepted text is
	 * returned as given. Example: '250' gives '250', while '0', '-5' and ' 250' give null. The
	 * default is 500.
	 */
	public static final IntegerOption imageDecodeTextDelay = new IntegerOption("imageDecodeTextDelay", 500,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return null;
					try {
						if (Integer.parseInt(s) <= 0)
							return null;
					} catch (NumberFormatException _ex) {
						return null;
					}
					return s;
				}
			});
	public static final IntegerOption alternativeurlretries = new IntegerOption("alternativeurlretries", 1);
	public static final IntegerOption tooltipsMaxLength = new IntegerOption("tooltipsMaxLength", 256);
	public static final IntegerOption tiffSaveJpegQuality = new IntegerOption("tiffSaveJpegQuality", 80);
	/**
	 * Same positive-integer test as imageDecodeTextDelay, with a default of 10: '4' is kept, '0'
	 * and 'ten' give null, and nothing is logged.
	 */
	public static final IntegerOption maxDBCache = new IntegerOption("maxDBCache", 10,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return null;
					try {
						if (Integer.parseInt(s) <= 0)
							return null;
					} catch (NumberFormatException _ex) {
						return null;
					}
					return s;
				}
			});
	/**
	 * Same positive-integer test again, default 1048576, except that a parsed value of 0 or below
	 * is logged under the config's name before null is returned; text that does not parse gives
	 * null with no log entry.
	 */
	public static final IntegerOption maxDBCacheMem = new IntegerOption("maxDBCacheMem", 1048576,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return null;
					try {
						if (Integer.parseInt(s) <= 0) {
							jiLogManager.logText(app.configName, "Invalid value specified for " + option.getName());
							return null;
						}
					} catch (NumberFormatException _ex) {
						return null;
					}
					return s;
				}
			});
	/**
	 * Turns a yes/no text into an integer code: empty gives null, text that GeneralUtil.isTrue
	 * accepts gives '1', and anything else gives '-1'. The validator never returns '0', so a value
	 * of 0 can only come from the default, which lets readers tell apart three states: not given,
	 * yes and no.
	 */
	public static final IntegerOption allowHeaderTagsOnPrint = new IntegerOption("allowHeaderTagsOnPrint", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(newValue))
						return null;
					if (GeneralUtil.isTrue(newValue))
						return "1";
					return "-1";
				}
			});
	/**
	 * An empty value for this option becomes 'false' when filenet is already true on the same
	 * config, so filenet must be stored first for this to apply. Otherwise, and for any non-empty
	 * text, the input is returned unchanged and the option keeps its true default when empty.
	 */
	public static final BooleanOption showNoteTooltips = new BooleanOption("showNoteTooltips", true,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s)) {
						if (app.getBoolean(filenet))
							return "false";
						return s;
					}
					return s;
				}
			});
	public static final BooleanOption SupportKeys = new BooleanOption("SupportKeys", true);
	/**
	 * When filenetKey on the config differs from -1, the input is ignored and the key decides: a
	 * key divisible by 3 gives 'true', any other key gives 'false'. Example: key 9 gives 'true',
	 * key 10 gives 'false', key -3 gives 'true' because -3 % 3 is 0 in Java. With the key at -1
	 * the text passes through unchanged, so filenetKey must be set before this option is
	 * validated.
	 */
	public static final BooleanOption allowOpenWithoutAnnotations = new BooleanOption("allowOpenWithoutAnnotations", false,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					int i = app.getInt(filenetKey);
					if (i != -1)
						return i % 3 == 0 ? "true" : "false";
					return s;
				}
			});
	/**
	 * Reads a ';'-separated list of name=value pairs and copies up to three of them into the
	 * hidden options postDataParam, postSizeParam and postNumDataParam on the same config, then
	 * returns the input unchanged. Those fields are declared further down; the anonymous class
	 * reads them only when validate runs. Example: 'data=d1;SIZE=s1;numdata=n1' sets the three
	 * options to 'd1', 's1' and 'n1'.
	 */
	public static final StringOption annotationSavePostParamNames = new StringOption("annotationSavePostParamNames",
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return s;
					StringTokenizer stringtokenizer = new StringTokenizer(s, ";");
					// A do-while(true) loop whose only way out is the break when the tokenizer
					// runs out; each continue jumps to the loop test and so on to the next token.
					do {
						if (!stringtokenizer.hasMoreTokens())
							break;
						String s1 = stringtokenizer.nextToken();
						// A token containing '&' anywhere is skipped whole, so 'data=a&b' sets
						// nothing.
						if (s1.indexOf("&") != -1)
							continue;
						int i = s1.indexOf('=');
						// Tokens without any '=' are skipped.
						if (i <= -1)
							continue;
						// Only a token with exactly one '=' is used, so 'size=1=2' is skipped. A
						// token like 'data=' passes and stores an empty string as the value.
						if (s1.indexOf('=', i + 1) == -1) {
							String s2 = s1.substring(0, i);
							String s3 = s1.substring(i + 1);
							// The name is compared ignoring case; names other than data, size and
							// numdata are dropped silently. A later pair with the same name
							// overwrites an earlier one, since each match calls setString again.
							if (s2.equalsIgnoreCase("data"))
								app.setString(postDataParam, s3);
							else if (s2.equalsIgnoreCase("size"))
								app.setString(postSizeParam, s3);
							else if (s2.equalsIgnoreCase("numdata"))
								app.setString(postNumDataParam, s3);
						}
					} while (true);
					return s;
				}
			});
	public static final IntegerOption resizeButtonDelay = new IntegerOption("resizeButtonDelay", 300);
	public static final IntegerOption dbCompressMode = new IntegerOption("dbCompressMode", 1);
	public static final IntegerOption dialogOffset = new IntegerOption("dialogOffset", 24);
	/**
	 * Two parameter names feed this option. CASCADE_STEP and MAX_CASCADE_STEPS further down are
	 * other names for dialogOffset and for this option.
	 */
	public static final IntegerOption dialogRecycleOffset = new IntegerOption("dialogRecycleOffset,dialogRecycleOffets", 5);
	public static final HiddenBooleanOption hiddenFlag10 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag11 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag12 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag13 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag14 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag15 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag16 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag17 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag18 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag19 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag20 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag21 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag22 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag23 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag24 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag25 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag26 = new HiddenBooleanOption();
	public static final HiddenBooleanOption hiddenFlag27 = new HiddenBooleanOption();
	public static final HiddenIntegerOption hiddenIntOne = new HiddenIntegerOption(5);
	public static final HiddenIntegerOption hiddenIntTwo = new HiddenIntegerOption(200);
	public static final HiddenStringOption postHiddenParam = new HiddenStringOption();
	/**
	 * This and the next two hidden options are filled by the annotationSavePostParamNames
	 * validator from its data, size and numdata entries respectively.
	 */
	public static final HiddenStringOption postDataParam = new HiddenStringOption();
	public static final HiddenStringOption postSizeParam = new HiddenStringOption();
	public static final HiddenStringOption postNumDataParam = new HiddenStringOption();
	public static final BooleanOption saveDocumentWithoutAnnotations = new BooleanOption("saveDocumentWithoutAnnotations");
	public static final BooleanOption focusBorder = new BooleanOption("focusBorder", true);
	public static final BooleanOption cropOptions = new BooleanOption("cropOptions");
	public static final StringOption defaultSaveFilename = new StringOption("defaultSaveFilename");
	public static final BooleanOption defaultSavePage = new BooleanOption("defaultSavePage");
	public static final BooleanOption printOriginalSizeAllowed = new BooleanOption("printOriginalSizeAllowed", true);
	public static final BooleanOption printSelectedAllowed = new BooleanOption("printSelectedAllowed", true);
	public static final BooleanOption printVisibleAllowed = new BooleanOption("printVisibleAllowed", true);
	public static final BooleanOption printRangeAllowed = new BooleanOption("printRangeAllowed", true);
	public static final BooleanOption printDocumentAllowed = new BooleanOption("printDocumentAllowed", true);
	public static final BooleanOption annotationsSticky = new BooleanOption("annotationsSticky");
	public static final BooleanOption printAnnotations = new BooleanOption("printAnnotations", true);
	public static final BooleanOption allowPrintHeader = new BooleanOption("allowPrintHeader", true);
	public static final StringOption imageTooLargePrintHeader = new StringOption("imageTooLargePrintHeader");
	public static final StringOption printHeader = new StringOption("printHeader");
	/**
	 * Resolves the value against Environment.getBaseUrl for this config's name using
	 * UrlCodec.resolveUrlDefault, so the stored text is whatever that call makes of the value
	 * relative to the base. Seven other options below use this same validator body:
	 * signatureSelectorURL, fnSecURL, filenetUG, overlayAdjustmentSaveURL, streamerURL,
	 * viewOneServer and annotationBurnURL.
	 */
	public static final StringOption demoDisplayURL = new StringOption("demoDisplayURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption signatureSelectorURL = new StringOption("signatureSelectorURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption signatureSelectorWindowName = new StringOption("signatureSelectorWindowName");
	public static final BooleanOption signatureSelector = new BooleanOption("signatureSelector");
	public static final IntegerOption fnStickyNoteView = new IntegerOption("fnStickyNoteView", -1);
	public static final StringOption securityDialogClass = new StringOption("securityDialogClass");
	public static final StringOption annotationSecurityDialogDataString = new StringOption("annotationSecurityDialogDataString");
	public static final StringOption fnSecURL = new StringOption("fnSecURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption filenetUG = new StringOption("filenetUG",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption saveExtension = new StringOption("saveExtension");
	public static final BooleanOption annotationSaveAlways = new BooleanOption("annotationSaveAlways", true);
	/**
	 * Accepts only the exact strings '1' and '2'. Empty input is returned as it came; any other
	 * text, such as '3', ' 2' or 'two', becomes '1', which is also the default. MODE further down
	 * is another name for this option.
	 */
	public static final IntegerOption annotationSecurityModel = new IntegerOption("annotationSecurityModel", 1,
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(newValue))
						return newValue;
					if (newValue == null)
						return newValue;
					if (!newValue.equals("1") && !newValue.equals("2"))
						return String.valueOf(1);
					return newValue;
				}
			});
	public static final BooleanOption annotationSuppressEmptyMessages = new BooleanOption("annotationSuppressEmptyMessages");
	public static final BooleanOption externalMagnifier = new BooleanOption("externalMagnifier");
	public static final BooleanOption extendedPrefetch = new BooleanOption("extendedPrefetch");
	/**
	 * Both prefetch counts default to 0; PREFETCH_THUMBS and PREFETCH_PAGES further down are other
	 * names for them.
	 */
	public static final IntegerOption prefetchThumbs = new IntegerOption("prefetchThumbs", 0);
	public static final IntegerOption prefetchPages = new IntegerOption("prefetchPages", 0);
	public static final IntegerOption prefetchSettleTime = new IntegerOption("prefetchSettleTime", 1000);
	public static final BooleanOption simulateSlowConnection = new BooleanOption("simulateSlowConnection");
	public static final BooleanOption annotationDblClick = new BooleanOption("annotationDblClick");
	public static final StringArrayOption annotationTarget = new StringArrayOption("annotationTarget");
	public static final StringOption annotationHyperlinkWeb = new StringOption("annotationHyperlinkWeb");
	public static final IntegerOption retrievalTextDelay = new IntegerOption("retrievalTextDelay", 250);
	public static final StringOption retrievalText = new StringOption("retrievalText");
	public static final BooleanOption fastAlias = new BooleanOption("fastAlias");
	public static final ColorOption toolTipsBackground = new ColorOption("toolTipsBackground", new Color(255, 255, 225));
	public static final ColorOption toolTipsForeground = new ColorOption("toolTipsForeground", new Color(0, 0, 0));
	public static final BooleanOption toolTips = new BooleanOption("toolTips", true);
	public static final BooleanOption emptyOnClose = new BooleanOption("emptyOnClose");
	public static final StringOption serviceAnnotationError = new StringOption("serviceAnnotationError");
	public static final StringOption serviceOpenError = new StringOption("serviceOpenError");
	public static final StringOption serviceNotFound = new StringOption("serviceNotFound");
	public static final BooleanOption annotateFile = new BooleanOption("annotateFile", true);
	public static final LongOption rgbCache = new LongOption("rgbCache", 0x1400000L);
	public static final LongOption maxColorMemoryLimit = new LongOption("maxColorMemoryLimit", 0L);
	public static final LongOption memoryTrigger = new LongOption("memoryTrigger", 10000L);
	public static final DoubleOption annotationTextScale = new DoubleOption("annotationTextScale", 1.0D);
	public static final ColorOption transparentRedactionColor = new ColorOption("transparentRedactionColor", new Color(245, 245, 245));
	public static final IntegerOption annotationTextLimit = new IntegerOption("annotationTextLimit", -1);
	public static final StringOption printingNotesTextPageTitle = new StringOption("printingNotesTextPageTitle");
	public static final StringOption printingNotesTextTitle = new StringOption("printingNotesTextTitle");
	public static final StringOption overlayAdjustmentSaveURL = new StringOption("overlayAdjustmentSaveURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final BooleanOption nativePDFCache = new BooleanOption("nativePDFCache");
	public static final StringOption printHeaderLF = new StringOption("printHeaderLF", "<N>");
	/**
	 * Only a numeric 0 is turned into null. Empty input is returned as it came, and any other
	 * text, numeric or not, is returned as given, because a failed parse is caught and ignored.
	 * Example: '0' gives null, '2000000' gives '2000000', 'big' gives 'big'. The default is
	 * 3000000.
	 */
	public static final IntegerOption jpeg2000PixelLimit = new IntegerOption("jpeg2000PixelLimit", 3000000,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return s;
					try {
						int i = Integer.parseInt(s);
						if (i == 0)
							return null;
					} catch (NumberFormatException _ex) {
					}
					return s;
				}
			});
	/**
	 * Here and in several options below, null is passed in the validator position where other
	 * options pass a Validator. decimalKey further down is another name for this option.
	 */
	public static final IntegerOption unitDecimalPlaces = new IntegerOption("unitDecimalPlaces", 3, null);
	public static final DoubleOption rulerScale = new DoubleOption("rulerScale", 1.0D);
	public static final IntegerOption defaultLineWidth = new IntegerOption("defaultLineWidth", 8, null);
	public static final DoubleOption printMargin = new DoubleOption("printMargin", 0.25D);
	public static final BooleanOption annotationAutoSaveJ2Shutdown = new BooleanOption("annotationAutoSaveJ2Shutdown", true);
	public static final StringOption fileNetCOLDTemplateResource = new StringOption("fileNetCOLDTemplateResource");
	public static final StringOption PageIdMarker = new StringOption("PageIdMarker", "page=");
	public static final StringOption DocIdMarker = new StringOption("DocIdMarker", "id=");
	public static final StringArrayOption annotationClearTextList = new StringArrayOption("annotationClearTextList");
	public static final StringOption annotationEmptyDelimiter = new StringOption("annotationEmptyDelimiter", "<empty>");
	public static final IntegerOption toolbarExpandDelay = new IntegerOption("toolbarExpandDelay", 300, null);
	public static final IntegerOption toolbarCollapseDelay = new IntegerOption("toolbarCollapseDelay", 1000, null);
	public static final BooleanOption toolbarExpandAllowed = new BooleanOption("toolbarExpandAllowed", true);
	public static final BooleanOption iconect = new BooleanOption("iconect");
	/**
	 * Any non-empty text whose toLowerCaseAscii form starts with 'non' becomes the literal 'none':
	 * 'None', 'NONE' and 'nonexistent' all give 'none'. Other text, and empty input, is returned
	 * unchanged.
	 */
	public static final ColorOption highlightColor = new ColorOption("highlightColor", Color.yellow,
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (!GeneralUtil.isEmpty(newValue) && StringUtil.toLowerCaseAscii(newValue).startsWith("non"))
						return "none";
					return newValue;
				}
			});
	public static final ColorOption annotationRedactColor = new ColorOption("annotationRedactColor", Color.black);
	public static final ColorOption annotationHighlightColor = new ColorOption("annotationHighlightColor", Color.yellow);
	public static final ColorOption annotationTextFillColor = new ColorOption("annotationTextFillColor", new Color(255, 255, 153));
	public static final ColorOption annotationTextColor = new ColorOption("annotationTextColor", Color.red);
	public static final ColorOption annotationLineColor = new ColorOption("annotationLineColor", Color.red);
	public static final ColorOption annotationNoteColor = new ColorOption("annotationNoteColor", new Color(255, 255, 153));
	/**
	 * Maps date-style words to codes after trimming: 'short' or '2' gives '2', 'long' or '1' gives
	 * '1', with the words compared in lowered form. Empty input gives null; anything else is
	 * logged and gives '1'. Example: ' Short ' trims to 'Short', lowers to 'short' and gives '2';
	 * 'medium' is logged and gives '1'.
	 */
	public static final IntegerOption annotationDateStyle = new IntegerOption("annotationDateStyle", 1,
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(newValue))
						return null;
					String s = newValue.trim();
					if (StringUtil.toLowerCaseAscii(s).equals("short") || s.equals("2"))
						return String.valueOf(2);
					if (StringUtil.toLowerCaseAscii(s).equals("long") || s.equals("1"))
						return String.valueOf(1);
					jiLogManager.logText(app.configName,
							"Value passed to " + option.getName() + " is invalid. Defaulting to 'long'.");
					return String.valueOf(1);
				}
			});
	public static final IntegerOption annotationPostChunkSize = new IntegerOption("annotationPostChunkSize", 65536, null);
	public static final IntegerOption annotationFreeHandLimit = new IntegerOption("annotationFreeHandLimit", -1, null);
	/**
	 * Defaults to '<P>'; DELIMITER and keyPrefix further down are both names for this same object.
	 */
	public static final StringOption delimiter = new StringOption("delimiter", "<P>");
	public static final BooleanOption fastJPEG = new BooleanOption("fastJPEG", true);
	public static final IntegerOption imageDPIX = new IntegerOption("imageDPIX", 0, null);
	public static final IntegerOption imageDPIY = new IntegerOption("imageDPIY", 0, null);
	public static final IntegerOption simulateNetDelayImage = new IntegerOption("simulateNetDelayImage", 0, null);
	public static final IntegerOption simulateNetDelayResource = new IntegerOption("simulateNetDelayResource", 0, null);
	public static final BooleanOption progressThread = new BooleanOption("progressThread", true);
	public static final BooleanOption progressMessage = new BooleanOption("progressMessage", true);
	public static final BooleanOption annotationNoteRectangular = new BooleanOption("annotationNoteRectangular");
	public static final BooleanOption allowResolutionTags = new BooleanOption("allowResolutionTags", true);
	public static final BooleanOption magnifierFollowMouse = new BooleanOption("magnifierFollowMouse", true);
	public static final BooleanOption magnifierPersistent = new BooleanOption("magnifierPersistent");
	public static final BooleanOption annotationLimitedColors = new BooleanOption("annotationLimitedColors");
	public static final StringOption printer = new StringOption("printer");
	public static final BooleanOption annotationUseEncoding = new BooleanOption("annotationUseEncoding", true);
	public static final BooleanOption synchronizeThumbs = new BooleanOption("synchronizeThumbs");
	public static final BooleanOption clipOptions = new BooleanOption("clipOptions", true);
	public static final BooleanOption annotationClearTextOnSelection = new BooleanOption("annotationClearTextOnSelection");
	public static final BooleanOption annotationAutoPrompt = new BooleanOption("annotationAutoPrompt", true);
	public static final BooleanOption annotationAutoSave = new BooleanOption("annotationAutoSave");
	public static final BooleanOption reUsePrinter = new BooleanOption("reUsePrinter");
	public static final IntegerOption annotationStatusLength = new IntegerOption("annotationStatusLength", 128, null);
	/**
	 * Accepts a whole number of 0 or more and returns the original text. Empty input gives null
	 * with no log entry, while negative or unparsable text is logged and gives null. Example: '0'
	 * and '8' are kept, '-1' and '3.5' give null. The default is 3.
	 */
	public static final IntegerOption annotationTabLength = new IntegerOption("annotationTabLength", 3,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					if (GeneralUtil.isEmpty(s))
						return null;
					boolean flag = false;
					try {
						int i = Integer.parseInt(s);
						flag = i >= 0;
					} catch (NumberFormatException _ex) {
					}
					if (!flag) {
						jiLogManager.logText(app.configName, "Value passed to " + option.getName() + " is invalid.");
						s = null;
					}
					return s;
				}
			});
	public static final BooleanOption obfuscate = new BooleanOption("obfuscate");
	public static final BooleanOption printFrame = new BooleanOption("printFrame");
	public static final BooleanOption printComplete = new BooleanOption("printComplete");
	public static final IntegerOption urlRetries = new IntegerOption("urlRetries", 3, null);
	public static final IntegerOption urlTimeout = new IntegerOption("urlTimeout", 60000, null);
	public static final BooleanOption renderAccelerator = new BooleanOption("renderAccelerator");
	public static final IntegerOption autoEnhanceBlack = new IntegerOption("autoEnhanceBlack", 16, null);
	public static final BooleanOption saveAntAndWang = new BooleanOption("saveAntAndWang");
	/**
	 * Modes 0 and 1 are always kept. Any other parsed value is kept only when saveAntAndWang is
	 * set for this config. That flag is read through getBooleanOption when this runs, so it must
	 * already hold its value. Rejected values are logged and give null. The stored text is the
	 * parsed number, not the input.
	 */
	public static final IntegerOption localAnnotationWriteMode = new IntegerOption("localAnnotationWriteMode", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					int i = GeneralUtil.parseIntSafe(s);
					if (i == 0 || i == 1 || DocumentConfig.getBooleanOption(app.configName, saveAntAndWang))
						return Integer.toString(i);
					jiLogManager.logText(app.configName,
							"The local annotation write mode can no longer be set to ANT and WANG mode. Please contact Acme Imaging if this functionality is required.");
					return null;
				}
			});
	/**
	 * Follows the same rule as localAnnotationWriteMode above, including the read of
	 * saveAntAndWang by config name, and logs its own message naming the web write mode when it
	 * returns null.
	 */
	public static final IntegerOption webAnnotationWriteMode = new IntegerOption("webAnnotationWriteMode", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					int i = GeneralUtil.parseIntSafe(s);
					if (i == 0 || i == 1 || DocumentConfig.getBooleanOption(app.configName, saveAntAndWang))
						return Integer.toString(i);
					jiLogManager.logText(app.configName,
							"The web annotation write mode can no longer be set to ANT and WANG mode. Please contact Acme Imaging if this functionality is required.");
					return null;
				}
			});
	/**
	 * No range check: whatever int parseIntSafe makes of the text is written back as decimal text,
	 * so unlike the write modes any number is accepted and nothing is logged.
	 * webAnnotationReadMode below has the same body.
	 */
	public static final IntegerOption localAnnotationReadMode = new IntegerOption("localAnnotationReadMode", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					return Integer.toString(GeneralUtil.parseIntSafe(s));
				}
			});
	public static final IntegerOption webAnnotationReadMode = new IntegerOption("webAnnotationReadMode", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					return Integer.toString(GeneralUtil.parseIntSafe(s));
				}
			});
	public static final BooleanOption allowPrinting = new BooleanOption("allowPrinting");
	public static final BooleanOption xmlDebug = new BooleanOption("xmlDebug");
	public static final BooleanOption printDialog = new BooleanOption("printDialog", true);
	/**
	 * acceleratorOption further down is another name for this option.
	 */
	public static final BooleanOption printAccelerator = new BooleanOption("printAccelerator", true);
	public static final BooleanOption activeButtons = new BooleanOption("activeButtons", true);
	public static final BooleanOption gradientColors = new BooleanOption("gradientColors", true);
	public static final BooleanOption showMousePosition = new BooleanOption("showMousePosition");
	public static final BooleanOption enhanceColor = new BooleanOption("enhanceColor", true);
	public static final BooleanOption splitBarAllowed = new BooleanOption("splitBarAllowed", true);
	public static final BooleanOption renderSupport = new BooleanOption("renderSupport");
	public static final IntegerOption ACMDownloadPromptTrigger = new IntegerOption("ACMDownloadPromptTrigger", 15);
	/**
	 * Its parameter name 'excelViewMode' is fixed inside ExcelViewModeParameter; VIEW_MODE further
	 * down names this same object.
	 */
	public static final ExcelViewModeParameter excelViewMode = new ExcelViewModeParameter();
	public static final DoubleOption excelMaxSheetViewHeight = new DoubleOption("excelMaxSheetViewHeight", 50.0);
	public static final DoubleOption excelMaxSheetViewWidth = new DoubleOption("excelMaxSheetViewWidth", 50.0);
	public static final BooleanOption lowMemSupport = new BooleanOption("lowMemSupport", false);
	public static final BooleanOption forceRenderFileCaching = new BooleanOption("forceRenderFileCaching", false);
	public static final BooleanOption bandedGraphicsDraw = new BooleanOption("bandedGraphicsDraw", false);
	public static final BooleanOption localizeEmailDates = new BooleanOption("localizeEmailDates", true);
	public static final BooleanOption annotationEmptyTextFix = new BooleanOption("annotationEmptyTextFix", true);
	public static final BooleanOption annotationDefaultsTighterTypeCheck = new BooleanOption("annotationDefaultsTighterTypeCheck", true);
	public static final BooleanOption processHttpRedirects = new BooleanOption("processHttpRedirects", false);
	public static final BooleanOption httpRedirectAllowSSL = new BooleanOption("httpRedirectAllowSSL", false);
	public static final IntegerOption httpRedirectCountLimit = new IntegerOption("httpRedirectCountLimit", 5);
	public static final BooleanOption tiffSaveColor = new BooleanOption("tiffSaveColor");
	public static final BooleanOption multipleSaveFormats = new BooleanOption("multipleSaveFormats");
	public static final BooleanOption convertToTIFFOnSave = new BooleanOption("convertToTIFFOnSave", true);
	public static final BooleanOption burnPDFToPDF = new BooleanOption("burnPDFToPDF");
	public static final BooleanOption burnDOCXToPDF = new BooleanOption("burnDOCXToPDF");
	public static final BooleanOption burnPPTXToPDF = new BooleanOption("burnPPTXToPDF");
	public static final BooleanOption waitForSignalRender = new BooleanOption("waitForSignalRender");
	public static final BooleanOption allowTextFilterDisplayAnyFile = new BooleanOption("allowTextFilterDisplayAnyFile");
	public static final BooleanOption filenetAnnotBoundsCheck = new BooleanOption("filenetAnnotBoundsCheck,annotBoundsCheck");
	public static final BooleanOption filenetAnnotBoundsCheckAllPages = new BooleanOption("filenetAnnotBoundsCheckAllPages,annotBoundsCheckAllPages");
	public static final HiddenBooleanOption hiddenFlag28 = new HiddenBooleanOption();
	public static final BooleanOption textFilterWrapping = new BooleanOption("textFilterWrapping");
	public static final BooleanOption textFilterPageBreaks = new BooleanOption("textFilterPageBreaks");
	public static final BooleanOption saveAnnotationsIgnoreFileDisplayErrors = new BooleanOption("saveAnnotationsIgnoreFileDisplayErrors");
	public static final BooleanOption annotationGZipGet = new BooleanOption("annotationGZipGet");
	public static final BooleanOption annotationGZipLocal = new BooleanOption("annotationGZipLocal");
	public static final BooleanOption annotationStream = new BooleanOption("annotationStream");
	public static final BooleanOption pdfToPdfBurnClearFiles = new BooleanOption("pdfToPdfBurnClearFiles", true);
	public static final BooleanOption annotationGZip = new BooleanOption("annotationGZip");
	/**
	 * Consulted by allocateValues only when thumbDblClick is empty.
	 */
	public static final BooleanOption thumbDblClickSelect = new BooleanOption("thumbDblClickSelect");
	public static final BooleanOption annotationSaveNoteId = new BooleanOption("annotationSaveNoteId");
	public static final BooleanOption allowSaveBurnableAnnotations = new BooleanOption("allowSaveBurnableAnnotations");
	public static final BooleanOption burnAllAnnotations = new BooleanOption("burnAllAnnotations");
	public static final BooleanOption thumbsTextModeAllowed = new BooleanOption("thumbsTextModeAllowed", true);
	public static final BooleanOption saveTIFFLZWMemoryImprovement = new BooleanOption("saveTIFFLZWMemoryImprovement");
	public static final BooleanOption filenetCOLDUsePageBackgroundImage = new BooleanOption("filenetCOLDUsePageBackgroundImage", true);
	public static final BooleanOption filenetCSAdminPermissionsOnChange = new BooleanOption("filenetCSAdminPermissionsOnChange", true);
	public static final BooleanOption annotationTextClip = new BooleanOption("annotationTextClip", true);
	public static final BooleanOption pdf7RenderFix1 = new BooleanOption("pdf7RenderFix1", true);
	public static final BooleanOption pdf7RenderFix2 = new BooleanOption("pdf7RenderFix2", true);
	public static final BooleanOption showEMLAttachments = new BooleanOption("showEMLAttachments");
	public static final BooleanOption allowSaveEmailAttachments = new BooleanOption("allowSaveEmailAttachments");
	public static final BooleanOption allowExternalEmailImages = new BooleanOption("allowExternalEmailImages");
	public static final BooleanOption ignoreTextFilterMimetypes = new BooleanOption("ignoreTextFilterMimetypes", true);
	public static final BooleanOption blockEmailModule = new BooleanOption("blockEmailModule");
	public static final BooleanOption omitXMLContentFromEmail = new BooleanOption("omitXMLContentFromEmail", true);
	public static final HiddenBooleanOption hiddenFlag29 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag30 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag31 = new HiddenBooleanOption();
	public static final BooleanOption bulkJSQueue = new BooleanOption("bulkJSQueue");
	public static final BooleanOption preventStartAnnotationRender = new BooleanOption("preventStartAnnotationRender", true);
	public static final BooleanOption nwJSsetRedactionIsSemiTransparent = new BooleanOption("nwJSsetRedactionIsSemiTransparent");
	public static final BooleanOption newAnnotationStampMethod = new BooleanOption("newAnnotationStampMethod");
	public static final BooleanOption keepActiveAnnotOnResize = new BooleanOption("keepActiveAnnotOnResize");
	public static final BooleanOption cookieHandler = new BooleanOption("cookieHandler");
	public static final BooleanOption separateThumbsNetCache = new BooleanOption("separateThumbsNetCache");
	public static final BooleanOption disableIORedirectPDF = new BooleanOption("disableIORedirectPDF");
	public static final BooleanOption tiffConsolidateStripsG31D = new BooleanOption("tiffConsolidateStripsG31D");
	public static final BooleanOption forceLocalSearch = new BooleanOption("forceLocalSearch");
	public static final BooleanOption routeDocs = new BooleanOption("routeDocs");
	public static final BooleanOption routeHtml = new BooleanOption("routeHtml");
	public static final BooleanOption routeXml = new BooleanOption("routeXml");
	public static final BooleanOption multiPrintSingleHeader = new BooleanOption("multiPrintSingleHeader");
	/**
	 * Filters a list of e-mail body formats down to the four known names, rtfhtml, html, rtf and
	 * plain, keeping the caller's order. Each kept name is followed by a comma, so the result ends
	 * in ','. Empty input gives null. Unknown names are logged one at a time and dropped. Example:
	 * 'HTML; plain/pdf' gives 'html,plain,' and logs 'pdf'. FORMAT_ORDER further down names this
	 * option.
	 */
	public static final StringOption emailFormatPreference = new StringOption("emailFormatPreference", "rtfhtml,html,rtf,plain",
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption option, DocumentConfig app) {
					StringBuffer stringbuffer = new StringBuffer();
					if (GeneralUtil.isEmpty(s))
						return null;
					// The allowed set is built from the same literal as the option's default, so
					// the two lists must be edited together, or the default would hold names that
					// this validator drops.
					StringTokenizer stringtokenizer = new StringTokenizer("rtfhtml,html,rtf,plain", ",");
					HashSet hashset = new HashSet();
					int i = stringtokenizer.countTokens();
					int j = 0;
					while (stringtokenizer.hasMoreTokens())
						hashset.add(stringtokenizer.nextToken());
					// Input is lowered before splitting, and any of '.', ',', ';', '/', space,
					// backslash, '|' and ':' separates names. Repeats are kept, so 'rtf,rtf' gives
					// 'rtf,rtf,'.
					stringtokenizer = new StringTokenizer(StringUtil.toLowerCaseAscii(s), ".,;/ \\|:");
					for (; stringtokenizer.hasMoreTokens(); j++) {
						String s1 = stringtokenizer.nextToken();
						if (hashset.contains(s1)) {
							stringbuffer.append(s1).append(",");
						} else {
							jiLogManager.logText(app.configName, "Invalid value '" + s1 + "' defined for in parameter "
									+ emailFormatPreference.getName() + ", ignoring.");
						}
					}

					// If every token was unknown, the buffer is empty and the empty string is
					// returned, not null.
					return stringbuffer.toString();
				}
			});
	public static final BooleanOption showPlainTextForRTFEmail = new BooleanOption("showPlainTextForRTFEmail");
	public static final BooleanOption showExternalEmailImages = new BooleanOption("showExternalEmailImages", true);
	public static final BooleanOption showViewInNativeApplication = new BooleanOption("showViewInNativeApplication");
	public static final BooleanOption allowPDFAnnotationsBurnOnSave = new BooleanOption("allowPDFAnnotationsBurnOnSave");
	public static final BooleanOption filenetColdTruncateTextOnbackgroundImage = new BooleanOption("filenetColdTruncateTextOnbackgroundImage");
	public static final BooleanOption alwaysShowPDFAnnotations = new BooleanOption("alwaysShowPDFAnnotations");
	public static final BooleanOption annDeleteToolbarButton = new BooleanOption("annDeleteToolbarButton");
	public static final BooleanOption annDeleteAllPageConfirm = new BooleanOption("annDeleteAllPageConfirm", true);
	public static final BooleanOption annDeleteAllDocConfirm = new BooleanOption("annDeleteAllDocConfirm", true);
	public static final BooleanOption enableSaveButtonBurnableAnnotations = new BooleanOption("enableSaveButtonBurnableAnnotations");
	public static final BooleanOption rtlGUI = new BooleanOption("rtlGUI");
	public static final BooleanOption standard = new BooleanOption("standard");
	public static final BooleanOption listEmailAttachmentsInHeader = new BooleanOption("listEmailAttachmentsInHeader", true);
	public static final BooleanOption allowUVRenderHTML = new BooleanOption("allowUVRenderHTML");
	public static final BooleanOption allowUVRenderXML = new BooleanOption("allowUVRenderXML");
	public static final BooleanOption attachmentTreePageIcons = new BooleanOption("attachmentTreePageIcons");
	public static final BooleanOption attachmentAnnotations = new BooleanOption("attachmentAnnotations");
	public static final BooleanOption emailHeaderInfo = new BooleanOption("emailHeaderInfo");
	public static final BooleanOption annotateEdit = new BooleanOption("annotateEdit");
	public static final BooleanOption allowHtmlViewerAnnotateEdit = new BooleanOption("allowHtmlViewerAnnotateEdit", false);
	public static final BooleanOption trialKeyRequestButton = new BooleanOption("trialKeyRequestButton", true);
	public static final BooleanOption dialogAutoClose = new BooleanOption("dialogAutoClose", true);
	public static final BooleanOption prefOverrideThumbsDisplayMode = new BooleanOption("prefOverrideThumbsDisplayMode");
	public static final BooleanOption autoExpandAttachmentsInTree = new BooleanOption("autoExpandAttachmentsInTree", true);
	public static final BooleanOption receiveBurntDoc = new BooleanOption("receiveBurntDoc,receiveRedacted");
	public static final BooleanOption annRedactToggleIcon = new BooleanOption("annRedactToggleIcon");
	public static final BooleanOption annRedactToggleDblClick = new BooleanOption("annRedactToggleDblClick");
	public static final BooleanOption annRedactTooltip = new BooleanOption("annRedactTooltip");
	public static final BooleanOption annRedactSaveState = new BooleanOption("annRedactSaveState");
	public static final BooleanOption annRedactSaveStateRedacted = new BooleanOption("annRedactSaveStateRedacted");
	public static final BooleanOption useImageFetchThread = new BooleanOption("useImageFetchThread", true);
	public static final BooleanOption dragAndDrop = new BooleanOption("dragAndDrop");
	public static final BooleanOption preserveJVMPrintSettings = new BooleanOption("preserveJVMPrintSettings");
	public static final BooleanOption enhanceModeAutoSharp = new BooleanOption("enhanceModeAutoSharp", true);
	public static final BooleanOption displayMonoProgressively = new BooleanOption("displayMonoProgressively");
	public static final BooleanOption displayColorProgressively = new BooleanOption("displayColorProgressively");
	public static final BooleanOption printWithUserSettings = new BooleanOption("printWithUserSettings");
	public static final BooleanOption printAutoRotate = new BooleanOption("printAutoRotate");
	public static final BooleanOption filenetTextAnnotationRotation = new BooleanOption("filenetTextAnnotationRotation");
	public static final BooleanOption filenetAllowUserDefinedTextAnnotationRotation = new BooleanOption("filenetAllowUserDefinedTextAnnotationRotation");
	public static final BooleanOption displayTimeSinceLastKeyPress = new BooleanOption("displayTimeSinceLastKeyPress");
	public static final BooleanOption filenetSaveImageRotation = new BooleanOption("filenetSaveImageRotation");
	public static final BooleanOption textinputAnnotationBasedCoordinates = new BooleanOption("textinputAnnotationBasedCoordinates");
	public static final BooleanOption streamerEnabled = new BooleanOption("streamerEnabled", true);
	public static final BooleanOption annotAutoDetectEmpty = new BooleanOption("annotAutoDetectEmpty");
	public static final BooleanOption allowMigrateFont = new BooleanOption("allowMigrateFont");
	public static final BooleanOption extendedFonts = new BooleanOption("extendedFonts");
	public static final BooleanOption useFontsWithCold = new BooleanOption("useFontsWithCold");
	public static final BooleanOption newAnnotAntiAlias = new BooleanOption("newAnnotAntiAlias", true);
	public static final BooleanOption textFilterUseFonts = new BooleanOption("textFilterUseFonts");
	public static final BooleanOption allowFontSubstitution = new BooleanOption("allowFontSubstitution");
	public static final BooleanOption annotationSuppressFontSubstitutionWarning = new BooleanOption("annotationSuppressFontSubstitutionWarning");
	public static final BooleanOption filenetExtendedAnnotations = new BooleanOption("filenetExtendedAnnotations");
	public static final BooleanOption filenetZOrderEnabled = new BooleanOption("filenetZOrderEnabled");
	public static final BooleanOption filenetZOrderChangeEnabled = new BooleanOption("filenetZOrderChangeEnabled");
	public static final BooleanOption sendViewerConfig = new BooleanOption("sendViewerConfig");
	public static final BooleanOption annotUpdateAbsolute = new BooleanOption("annotUpdateAbsolute");
	public static final BooleanOption filenetAlwaysRubberband = new BooleanOption("filenetAlwaysRubberband");
	public static final BooleanOption allowTextRubberband = new BooleanOption("allowTextRubberband", true);
	public static final BooleanOption photometric = new BooleanOption("photometric", true);
	public static final BooleanOption filenetcoldLaserMono200Old = new BooleanOption("filenetcoldLaserMono200Old");
	public static final BooleanOption filenetcoldBasicBackgroundUrlConstruction = new BooleanOption("filenetcoldBasicBackgroundUrlConstruction");
	public static final BooleanOption AnnotationSaveAlterRestoreLogic = new BooleanOption("AnnotationSaveAlterRestoreLogic");
	public static final BooleanOption EnableStreamerMimeLogic = new BooleanOption("EnableStreamerMimeLogic", true);
	public static final HiddenBooleanOption hiddenFlag32 = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption hiddenFlag33 = new HiddenBooleanOption(true);
	public static final BooleanOption AnnotationAllowCreatedIDOnlyOnParse = new BooleanOption("AnnotationAllowCreatedIDOnlyOnParse", true);
	public static final BooleanOption AnnotationSetCreatedIDOnJSAddAnnotation = new BooleanOption("AnnotationSetCreatedIDOnJSAddAnnotation", true);
	public static final BooleanOption cachePasswords = new BooleanOption("cachePasswords", true);
	/**
	 * Starts at ShowPreferenceParameter.PREF, the 'pref' choice at index 0. GRIDLINES_PREF further
	 * down names this same object.
	 */
	public static final ShowPreferenceParameter excelGridlines = new ShowPreferenceParameter("excelGridlines", ShowPreferenceParameter.PREF);
	public static final StringOption textfilterMimetypes = new StringOption("textfilterMimetypes");
	public static final StringOption textfilterLocalFileExtensions = new StringOption("textfilterLocalFileExtensions");
	/**
	 * The raw text behind allocateValues. attachmentTreeSelect and attachmentTreeDblClick further
	 * down feed attachmentTreeSelectAction and copyDefaults in the same way.
	 */
	public static final StringOption thumbDblClick = new StringOption("thumbDblClick");
	public static final StringOption defaultThumbsDisplayMode = new StringOption("defaultThumbsDisplayMode", "image");
	public static final StringOption findResultColor = new StringOption("findResultColor", "152,192,217");
	public static final StringOption attachmentBaseURL = new StringOption("attachmentBaseURL");
	public static final StringOption attachmentTarget = new StringOption("attachmentTarget", "_blank");
	public static final StringOption findResultHighlightColor = new StringOption("findResultHighlightColor", "black");
	public static final StringOption userLogoutRedirectMatch = new StringOption("userLogoutRedirectMatch");
	public static final StringOption displaySearchBoxThumbnailView = new StringOption("displaySearchBoxThumbnailView", "thumbsleft,thumbsright");
	public static final StringOption routeTarget = new StringOption("routeTarget");
	public static final StringOption routeHtmlTarget = new StringOption("routeHtmlTarget");
	public static final StringOption routeXmlTarget = new StringOption("routeXmlTarget");
	public static final StringOption redirectTarget = new StringOption("redirectTarget");
	public static final StringOption redirectOpenError = new StringOption("redirectOpenError");
	public static final StringOption redirectNotFound = new StringOption("redirectNotFound");
	public static final StringOption annotationDefaults = new StringOption("annotationDefaults");
	public static final StringOption attachmentTreeSelect = new StringOption("attachmentTreeSelect");
	public static final StringOption attachmentTreeDblClick = new StringOption("attachmentTreeDblClick");
	public static final StringOption annotationHideButtons = new StringOption("annotationHideButtons");
	/**
	 * annotationHideContextButtonsList below is a StringArrayOption with the same parameter name,
	 * and annotationHideContextButtonsIdsList shares its name with
	 * annotationHideContextButtonsIds. In each pair, the string form and the array form are
	 * separate objects.
	 */
	public static final StringOption annotationHideContextButtons = new StringOption("annotationHideContextButtons");
	public static final StringOption annotationHideContextButtonsIds = new StringOption("annotationHideContextButtonsIds");
	public static final StringArrayOption annotationHideContextButtonsList = new StringArrayOption("annotationHideContextButtons");
	public static final StringArrayOption annotationHideContextButtonsIdsList = new StringArrayOption("annotationHideContextButtonsIds");
	public static final StringOption attachmentParameterName = new StringOption("attachmentParameterName", "attach");
	public static final StringOption trialKeyURL = new StringOption("trialKeyURL", "http://www.acme.example/trialkey/");
	public static final StringOption annotHandler = new StringOption("annotHandler");
	public static final StringOption streamerURL = new StringOption("streamerURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption streamerOriginalDocURLParamName = new StringOption("streamerOriginalDocURLParamName", "originalDocURL");
	/**
	 * Adds a trailing '/' to a non-empty value that lacks one, then resolves the result against
	 * the config's base URL with UrlCodec.resolveUrl, passing false. Example: 'fonts' becomes
	 * 'fonts/' before resolving, and 'fonts/' is left as it is. Unlike the URL options above, this
	 * one calls resolveUrl, not resolveUrlDefault.
	 */
	public static final StringOption fontRepositoryBase = new StringOption("fontRepositoryBase",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (!GeneralUtil.isEmpty(newValue) && !newValue.endsWith("/"))
						newValue = newValue + "/";

					return UrlCodec.resolveUrl(Environment.getBaseUrl(app.configName), newValue, false);
				}
			});
	public static final StringOption annotationEncoding = new StringOption("annotationEncoding");
	/**
	 * Only inches survive: a value whose lowered form, after stripSpaces, starts with 'inches'
	 * becomes exactly 'inches', and null and every other value give null. Example: 'Inches' gives
	 * 'inches', 'cm' gives null. UNITS and unitKey further down both name this option.
	 */
	public static final StringOption annotationUnits = new StringOption("annotationUnits",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					if (newValue != null
							&& GeneralUtil.stripSpaces(StringUtil.toLowerCaseAscii(newValue)).startsWith("inches"))
						return "inches";
					return null;
				}
			});
	public static final StringOption annotationColorMask = new StringOption("annotationColorMask");
	public static final HiddenBooleanOption hiddenFlag34 = new HiddenBooleanOption();
	/**
	 * viewOneServer and annotationBurnURL each list both parameter names, in opposite orders, and
	 * both use the base-URL validator described at demoDisplayURL. BURN_PARAM further down is
	 * another name for annotationBurnURL.
	 */
	public static final StringOption viewOneServer = new StringOption("viewOneServer,annotationBurnURL",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	public static final StringOption annotationBurnURL = new StringOption("annotationBurnURL,viewOneServer",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					return UrlCodec.resolveUrlDefault(Environment.getBaseUrl(app.configName), newValue);
				}
			});
	/**
	 * Empty input is returned unchanged; 'native' in any letter case gives 'native', and any other
	 * non-empty text gives the empty string. Example: 'NATIVE' gives 'native', 'pdf' gives ''.
	 */
	public static final StringOption annotationBurnFormat = new StringOption("annotationBurnFormat",
			new app.document.DocumentConfig.Validator() {
				public String validate(String newValue, BaseOption option, DocumentConfig app) {
					String s = newValue;
					if (!GeneralUtil.isEmpty(newValue))
						if (StringUtil.toLowerCaseAscii(newValue).equals("native"))
							s = "native";
						else
							s = "";
					return s;
				}
			});
	public static final StringOption cookieAllowedDomainList = new StringOption("cookieAllowedDomainList");
	public static final StringOption documentCookies = new StringOption("documentCookies");
	public static final HiddenStringOption hiddenListParam = new HiddenStringOption();
	public static final BooleanOption CreateTiffGrayscalePalette = new BooleanOption("CreateTiffGrayscalePalette", true);
	public static final BooleanOption ProcessDocnBOM = new BooleanOption("ProcessDocnBOM", true);
	public static final BooleanOption ProcessFileListBOM = new BooleanOption("ProcessFileListBOM", true);
	public static final BooleanOption OrginalFileListProcessing = new BooleanOption("OrginalFileListProcessing", false);
	public static final BooleanOption ProcessTextBOM = new BooleanOption("ProcessTextBOM", true);
	/**
	 * Returns the name exactly as given, case kept, when decoding through it succeeds; null input
	 * gives null, and an UnsupportedEncodingException also gives null.
	 */
	public static final StringOption textEncoding = new StringOption("textEncoding", new app.document.DocumentConfig.Validator() {
		public String validate(String encoding, BaseOption baseOption, DocumentConfig documentConfig) {
			String ret = null;
			try {
				if (encoding != null) {
					// decoding a single byte fails if the encoding is not supported
					new String(new byte[] { 0x16 }, encoding);
					ret = encoding;
				} else {
					ret = null;
				}
			} catch (UnsupportedEncodingException ex) {
				ret = null;
			}
			return ret;
		}
	});
	public static final IntegerOption textFilterPageHeight = new IntegerOption("textFilterPageHeight");
	public static final IntegerOption textFilterPageWidth = new IntegerOption("textFilterPageWidth");
	public static final IntegerOption pdfDibMemoryBuffer = new IntegerOption("pdfDibMemoryBuffer");
	public static final IntegerOption htmlDecoderMax = new IntegerOption("htmlDecoderMax", 40000);
	public static final IntegerOption findResultHighlightWidth = new IntegerOption("findResultHighlightWidth", 5);
	public static final IntegerOption findResultHistoryListSize = new IntegerOption("findResultHistoryListSize", 5);
	public static final IntegerOption pdfDllRenderMode = new IntegerOption("pdfDllRenderMode", 3);
	public static final IntegerOption multiPrintNum = new IntegerOption("multiPrintNum", 1);
	public static final IntegerOption filenetCOLDDefaultPaperSize = new IntegerOption("filenetCOLDDefaultPaperSize", -99);
	public static final HiddenIntegerOption hiddenIntThree = new HiddenIntegerOption(3);
	public static final IntegerOption textInputCoordinatesXOffset = new IntegerOption("textInputCoordinatesXOffset");
	public static final IntegerOption textInputCoordinatesYOffset = new IntegerOption("textInputCoordinatesYOffset");
	public static final IntegerOption extendedFontStyle = new IntegerOption("extendedFontStyle");
	public static final IntegerOption extendedFontsMode = new IntegerOption("extendedFontsMode", 2);
	public static final IntegerOption fontSubstitutionMode = new IntegerOption("fontSubstitutionMode", 1);
	/**
	 * Read by defaultOrientation, which treats a stored 0 as unset and substitutes 1 or 2.
	 */
	public static final IntegerOption orientationStatusText = new IntegerOption("orientationStatusText");
	public static final DoubleOption multiPrintGap = new DoubleOption("multiPrintGap", 0.02D);
	public static final StringArrayOption attachmentBaseURLPage = new StringArrayOption("attachmentBaseURLPage");
	public static final StringArrayOption attachmentID = new StringArrayOption("attachmentID");
	public static final StringArrayOption redactAnnotationStamp = new StringArrayOption("redactAnnotationStamp");
	public static final StringArrayOption redactAnnotationStampProperties = new StringArrayOption("redactAnnotationStampProperties");
	/**
	 * Only 'loose', in any letter case, is kept, as the lowercase literal; empty and any other
	 * text give the empty string. URL_MODE further down is another name for this option.
	 */
	public static final StringOption ResourceToURLEncoding = new StringOption("ResourceToURLEncoding", new app.document.DocumentConfig.Validator() {
		public String validate(String s, BaseOption baseoption, DocumentConfig app) {
			String s1 = "";
			if (!GeneralUtil.isEmpty(s) && StringUtil.toLowerCaseAscii(s).equals("loose"))
				s1 = "loose";
			return s1;
		}
	});
	public static final BooleanOption annotationsRestrictOffscreenXOrImageSize = new BooleanOption("annotationsRestrictOffscreenXOrImageSize", true);
	public static final BooleanOption annotationsSetSemiTransparencyOnOpenDoc = new BooleanOption("annotationsSetSemiTransparencyOnOpenDoc");
	public static final BooleanOption annotationsPrintSemiTransparent = new BooleanOption("annotationsPrintSemiTransparent", true);
	/**
	 * Maps a semi-transparency setting to one of the codes 0, 2 or 3, written back as text.
	 * Numbers are tried first: 0, 2 and 3 are kept, and any other number, such as 1 or 5, is
	 * logged and gives 0. Text that parseInt rejects is then matched as a word in lowered form:
	 * 'redacttypes' gives 0, 'burnable' 2 and 'burn' 3; an unknown word is logged and gives 0.
	 * Empty input is logged too. The result is never null.
	 */
	public static final IntegerOption annotationTypesSemiTransparent = new IntegerOption("annotationTypesSemiTransparent", 0,
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption baseOption, DocumentConfig app) {
					int value = 0;
					boolean flag = false;

					if (!GeneralUtil.isEmpty(s)) {
						try {
							int i = Integer.parseInt(s);
							switch (i) {
								case 2:
								case 0:
								case 3:
									flag = true;
									value = i;
									break;
								default:
									flag = false;
									break;
							}
						}

						catch (Exception exception) {
							// Word forms are tried only when parsing throws, so numeric text never
							// reaches these tests. The catch takes any Exception, not only
							// NumberFormatException.
							String lower = StringUtil.toLowerCaseAscii(s);
							if (lower.equals("redacttypes")) {
								value = 0;
								flag = true;
							} else if (lower.equals("burnable")) {
								value = 2;
								flag = true;
							} else if (lower.equals("burn")) {
								value = 3;
								flag = true;
							}
						}
						// flag is still false here for an unknown word or for a number other than
						// 0, 2 and 3; value is then 0, so the logged input falls back to the
						// default.
						if (!flag)
							jiLogManager.logText(app.configName, "Invalid value " + s + " defined for parameter "
									+ "annotationTypesSemiTransparent" + ", using default.");
					} else {
						jiLogManager.logText(app.configName,
								"Empty value supplied to parameter annotationTypesSemiTransparent");
					}
					return Integer.toString(value);
				}
			});
	/**
	 * Declared without final, unlike most options here. Text must pass GeneralUtil.isNumeric and
	 * is then read with parseIntOrDefault, falling back to 0. Accepted input is returned as given;
	 * rejected, non-numeric or empty input gives '0', and only empty input is logged.
	 */
	public static IntegerOption BurnModeBurnableTransparency = new IntegerOption("BurnModeBurnableTransparency", 0, new app.document.DocumentConfig.Validator() {
		public String validate(String s, BaseOption baseoption, DocumentConfig app) {
			String s1 = null;
			int i = 0;
			if (!GeneralUtil.isEmpty(s)) {
				if (GeneralUtil.isNumeric(s)) {
					i = GeneralUtil.parseIntOrDefault(s, 0);
					// the low byte and the next byte each hold a mode from 0 to 2
					int j = i & 0xff;
					int k = (i & 0xff00) >> 8;
					// Example: 513 is 0x201, so the low byte is 1 and the next byte is 2, and
					// '513' is kept; 3 has a low byte of 3 and gives '0'; 768 is 0x300, whose next
					// byte is 3, and gives '0'.
					if ((j == 0 || j == 1 || j == 2) && (k == 0 || k == 1 || k == 2))
						s1 = s;
				}
			} else {
				jiLogManager.logText(app.configName, "Empty value supplied to parameter BurnModeBurnableTransparency");
			}
			if (s1 == null)
				s1 = new String("0");
			return s1;
		}
	});
	/**
	 * allowBackgroundImageDisableOnPrint and annotationsFadeColorOnThumbnails are also declared
	 * without final, and both default to true.
	 */
	public static BooleanOption allowBackgroundImageDisableOnPrint = new BooleanOption("allowBackgroundImageDisableOnPrint", true);
	public static BooleanOption annotationsFadeColorOnThumbnails = new BooleanOption("annotationsFadeColorOnThumbnails", true);
	public static final BooleanOption annotationsToggleBurn = new BooleanOption("annotationsToggleBurn");
	public static final BooleanOption annotationJSEditWithDefaultEncoding = new BooleanOption("annotationJSEditWithDefaultEncoding");
	public static final BooleanOption oldThumbsAreaScroller = new BooleanOption("oldThumbsAreaScroller");
	public static final BooleanOption TiffG3UpdateDefaults = new BooleanOption("TiffG3UpdateDefaults", true);
	/**
	 * PLAIN_TEXT_FILTER, LINE_WIDTH_DEFAULT and LINE_WIDTH_CJK further down name wrapPlainText,
	 * plainTextLineLength and plainTextLogoGraphicLineLength.
	 */
	public final static BooleanOption wrapPlainText = new BooleanOption("wrapPlainText", true);
	public final static IntegerOption plainTextLineLength = new IntegerOption("plainTextLineLength", 80);
	public final static IntegerOption plainTextLogoGraphicLineLength = new IntegerOption("plainTextLogoGraphicLineLength", 52);
	public final static BooleanOption annotationDebug = new BooleanOption("annotationDebug");
	public final static BooleanOption filenetAllowAnnotationsWithLocalFile = new BooleanOption("filenetAllowAnnotationsWithLocalFile");
	public final static BooleanOption oldAnnotationTests = new BooleanOption("oldAnnotationTests");
	public final static BooleanOption thumbnailDisplayFix = new BooleanOption("thumbnailDisplayFix", true);
	public final static StringOption buttonResource1 = new StringOption("buttonResource1");
	public final static StringOption buttonResource2 = new StringOption("buttonResource2");
	public final static StringOption buttonResource3 = new StringOption("buttonResource3");
	public final static StringOption buttonResource4 = new StringOption("buttonResource4");
	public final static BooleanOption overrideOEMResources = new BooleanOption("overrideOEMResources");
	/**
	 * Lowers the input and keeps it only if it is 'message', 'hide' or 'disable'; empty and any
	 * other text give 'hide', which is also the default. The kept value is the lowered form, so
	 * 'Message' is stored as 'message'.
	 */
	public final static StringOption burnModeInvalidAnnotationDisplay = new StringOption("burnModeInvalidAnnotationDisplay", "hide",
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
					String s1 = "hide";
					if (!GeneralUtil.isEmpty(s)) {
						s = StringUtil.toLowerCaseAscii(s);
						if (s.equals("message") || s.equals("hide") || s.equals("disable"))
							s1 = s;
					}
					return s1;
				}
			});
	/**
	 * Same pattern with 'annotate', 'redact' and 'batch'; anything else, empty included, gives
	 * 'annotate'. Example: 'REDACT' gives 'redact', 'edit' gives 'annotate'.
	 */
	public final static StringOption initialAnnotationMode = new StringOption("initialAnnotationMode", "annotate",
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
					String s1 = "annotate";
					if (!GeneralUtil.isEmpty(s)) {
						s = StringUtil.toLowerCaseAscii(s);
						if (s.equals("annotate") || s.equals("redact") || s.equals("batch"))
							s1 = s;
					}
					return s1;
				}
			});
	public final static BooleanOption permitAttachmentInline = new BooleanOption("permitAttachmentInline", true);

	public final static BooleanOption ignoreDisplayableCharacterCheck = new BooleanOption("ignoreDisplayableCharacterCheck", false);

	public final static BooleanOption allowResizeAnnotationRotatedDocument = new BooleanOption("allowResizeAnnotationRotatedDocument", false);
	public final static BooleanOption allowResizeRotatedAnnotation = new BooleanOption("allowResizeRotatedAnnotation", false);

	public final static BooleanOption hideThumbnailCloseIcon = new BooleanOption("hideThumbnailCloseIcon", false);

	public final static BooleanOption disableUiGradient = new BooleanOption("disableUiGradient", false);
	/**
	 * Lowers the value and keeps 'classic', 'modern', 'white' or 'black'; 'ibmnexus' and 'ibmcn'
	 * both become 'ibmcn'; empty and unknown text give 'undefined', which is also the default.
	 * BROWSER_LAYOUT and styleOption further down name this same object.
	 */
	public final static StringOption theme = new StringOption("theme", "undefined", new Validator() {
		@Override
		public String validate(String value, BaseOption option, DocumentConfig app) {
			String theme = "undefined";

			if (!GeneralUtil.isEmpty(value)) {
				value = StringUtil.toLowerCaseAscii(value);

				if ("classic".equals(value) || "modern".equals(value) || "white".equals(value)
						|| "black".equals(value)) {
					theme = value;
				} else if (value.equals("ibmnexus") || value.equals("ibmcn")) {
					theme = "ibmcn";
				}
			}
			return theme;
		}
	});

	/**
	 * Unlike the other choice validators here, the match is case-sensitive and nothing is lowered:
	 * only exactly 'phone', 'tablet' or 'desktop' is kept, so 'Phone' gives null. The parameter
	 * name is 'interface', which the field cannot carry because interface is a Java keyword.
	 */
	public final static StringOption interfaceType = new StringOption("interface", null, new Validator() {
		@Override
		public String validate(String value, BaseOption option, DocumentConfig app) {
			if ("phone".equals(value) || "tablet".equals(value) || "desktop".equals(value)) {
				return value;
			}

			return null;
		}
	});
	/**
	 * Both conversation options have a null default and pass null as the validator;
	 * conversationLocationKey further down is another name for conversationPath.
	 */
	public static final StringOption openConversation = new StringOption("openConversation", null, null);

	public static final StringOption conversationPath = new StringOption("conversationPath", null, null);

	public static final BooleanOption tiffg3CheckForMultipleEOLs = new BooleanOption("tiffg3CheckForMultipleEOLs", true);

	/**
	 * Both toggle behaviours default to 1, SaveBehaviorParameter.KEEP, the 'keep' choice.
	 */
	public final static SaveBehaviorParameter toggleFromAnnotationSaveModeBehavior = new SaveBehaviorParameter("toggleFromAnnotationSaveModeBehavior", 1);
	public final static SaveBehaviorParameter toggleFromAnnotationBurnModeBehavior = new SaveBehaviorParameter("toggleFromAnnotationBurnModeBehavior", 1);
	/**
	 * Its parameter name, set inside BurnEditModeParameter, is 'annotationBurnModeEdits', not the
	 * field name.
	 */
	public final static BurnEditModeParameter burnEditMode = new BurnEditModeParameter();

	public final static BooleanOption noRedactDialog = new BooleanOption("noRedactDialog", false);

	/**
	 * Accepts one mode word or a comma-separated list of condition words. A single value may be
	 * exactly 'always', or 'never', 'prompt', 'hasuneditable', 'hassolid' or 'hasoutofbounds' in
	 * any letter case, and is kept as typed. A list is kept as typed only if every piece is one of
	 * the three 'has' words; one bad piece logs the whole value and gives 'always'. Empty input
	 * gives 'always', the default.
	 */
	public final static StringOption useAnnotationDefinedModule = new StringOption("useAnnotationDefinedModule", "always", new Validator() {
		@Override
		public String validate(String value, BaseOption baseOption, DocumentConfig app) {
			String ret = "always";
			// The lowered copy serves only the single-value path; the list path lowers each piece
			// separately.
			String strvalLC = StringUtil.toLowerCaseAscii(value);

			if (!GeneralUtil.isEmpty(value)) {
				if (value.indexOf(",") != -1) {
					ret = value;
					// Pieces are not trimmed, so 'hassolid, hasuneditable' fails on '
					// hasuneditable'. String.split drops trailing empty pieces, so 'hassolid,'
					// passes and is kept with its comma, while ',hassolid' fails on its empty
					// first piece.
					String[] t = value.split(",");

					for (int i = 0; i < t.length; i++) {
						String val_LC = StringUtil.toLowerCaseAscii(t[i]);

						if (val_LC.equals("hasuneditable") || val_LC.equals("hassolid")
								|| val_LC.equals("hasoutofbounds")) {
							continue;
						} else {
							jiLogManager.logText(app.configName, "Invalid value specified for " + baseOption.getName() + ": " + value);
							return "always";
						}
					}
				} else if (value.equals("always") || strvalLC.equals("never") || strvalLC.equals("prompt")
						|| strvalLC.equals("hasuneditable") || strvalLC.equals("hassolid")
						|| strvalLC.equals("hasoutofbounds")) {
					// The value is kept in its original case, so 'Never' is stored as 'Never', not
					// lowered.
					ret = value;
				} else {
					jiLogManager.logText(app.configName, "Invalid value specified for " + baseOption.getName() + ": " + value);
					ret = "always";
				}
			}
			return ret;
		}
	});

	public final static BooleanOption enableSaveButtonAfterModuleVersionChange = new BooleanOption("enableSaveButtonAfterModuleVersionChange", false);

	public final static BooleanOption migrateAnnotationsOnModuleVersionChange = new BooleanOption("migrateAnnotationsOnModuleVersionChange", true);
	public final static BooleanOption migrateAnnotationsNotification = new BooleanOption("migrateAnnotationsNotification", true);
	public final static BooleanOption officeEmailInstalled = new BooleanOption("officeEmailInstalled", false);
	public final static BooleanOption disableAnnotInfo = new BooleanOption("disableAnnotInfo", false);

	/**
	 * Lowers the value and keeps only 'topofpage' or 'bottomofpage'; anything else, empty
	 * included, gives 'bottomofpage'.
	 */
	public final static StringOption filterOutOfBoundsAnnotationAction = new StringOption("filterOutOfBoundsAnnotationAction", "bottomofpage",
			new app.document.DocumentConfig.Validator() {
				public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
					String s1 = "bottomofpage";
					if (!GeneralUtil.isEmpty(s)) {
						s = StringUtil.toLowerCaseAscii(s);
						if (s.equals("topofpage") || s.equals("bottomofpage"))
							s1 = s;
					}
					return s1;
				}
			});
	public final static BooleanOption burnUneditableAnnotations = new BooleanOption("burnUneditableAnnotations", true);
	public final static BooleanOption continuousPageView = new BooleanOption("continuousPageView", false);
	public final static StringArrayOption annotationSubstitution = new StringArrayOption("annotationSubstitution");

	public final static StringOption annotationSubstitutionDelimiter1 = new StringOption("annotationSubstitutionDelimiter1", ":");

	public final static StringOption annotationSubstitutionDelimiter2 = new StringOption("annotationSubstitutionDelimiter2", ",");

	public final static StringOption annotationSubstitutionDelimiter3 = new StringOption("annotationSubstitutionDelimiter3", "=");
	public final static StringOption annotationTemplateValuesFile = new StringOption("annotationTemplateValuesFile");
	/**
	 * BAND_MEMORY_MB further down is another name for this option, whose default is 32.
	 */
	public final static IntegerOption excelMemoryLimit = new IntegerOption("excelMemoryLimit", 32);
	public final static BooleanOption excelHiddenCellsSupport = new BooleanOption("excelHiddenCellsSupport", false);
	public final static ShowPreferenceParameter excelHiddenCells = new ShowPreferenceParameter("excelHiddenCells", ShowPreferenceParameter.PREF);
	public final static BooleanOption excelDebug = new BooleanOption("excelDebug", false);
	public final static BooleanOption filterJavascriptEvents = new BooleanOption("filterJavascriptEvents", false);
	public final static BooleanOption routeHtmlDefaultBrowser = new BooleanOption("routeHtmlDefaultBrowser", false);
	public final static BooleanOption tiffPhotometricGreyscaleFix = new BooleanOption("tiffPhotometricGreyscaleFix", true);
	public final static BooleanOption allowAnnotationReverseRedaction = new BooleanOption("allowAnnotationReverseRedaction");
	/**
	 * Builds a normalised list of type names: the input is split on commas, each piece is trimmed
	 * and uppercased, and only RULER, ANGLE, SQUARE and CIRCLE are kept, joined with ', '. Other
	 * pieces are logged one at a time in their uppercased form. Example: 'ruler, pen ,circle'
	 * gives 'RULER, CIRCLE' and logs 'PEN'. Empty input gives the empty string; duplicates are
	 * kept.
	 */
	public final static StringOption overridenDisabledAnnotations = new StringOption("overridenDisabledAnnotations", "", new Validator() {
		@Override
		public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
			String s1 = "";
			String s2 = null;
			String annoKeys = s;
			if (!GeneralUtil.isEmpty(s)) {
				String keys[] = annoKeys.split(",");
				for (int i = 0; i < keys.length; i++) {
					s2 = keys[i];
					s2 = GeneralUtil.toUpperAscii(s2).trim();
					if (s2.equals("RULER")) {
						s1 += s2 + ", ";
					} else if (s2.equals("ANGLE")) {
						s1 += s2 + ", ";
					} else if (s2.equals("SQUARE")) {
						s1 += s2 + ", ";
					} else if (s2.equals("CIRCLE")) {
						s1 += s2 + ", ";
					} else {
						jiLogManager.logText(documentConfig.configName, "Invalid value specified for " + baseOption.getName() + ": " + s2);
					}
				}
			}
			// Every kept name was followed by ', ', so the last two characters are cut off; when
			// nothing was kept the string is empty and is left alone.
			if (s1.endsWith(", ")) {
				s1 = s1.substring(0, s1.length() - 2);
			}
			return s1;
		}
	});

	public final static BooleanOption viewOneServerCheck = new BooleanOption("viewOneServerCheck", true);
	/**
	 * RETRY_ENABLED and RETRY_COUNT further down are other names for viewOneServerCheck and this
	 * option.
	 */
	public final static IntegerOption viewOneServerCheckRetry = new IntegerOption("viewOneServerCheckRetry", 1);

	/**
	 * The allowable mime types for redaction
	 */
	public final static StringArrayOption redactAllowMimeType = new StringArrayOption("redactAllowMimeType");

	/**
	 * The blocked mime types for redaction
	 */
	public final static StringArrayOption redactDenyMimeType = new StringArrayOption("redactDenyMimeType");

	public final static BooleanOption allowLocalFileRedact = new BooleanOption("allowLocalFileRedact");
	public final static JavaPrintBandingParameter javaPrintBanding = new JavaPrintBandingParameter();

	public final static BooleanOption tiffLowOrderBytePalette = new BooleanOption("tiffLowOrderBytePalette", true);

	public final static BooleanOption escapeCallbackParams = new BooleanOption("escapeCallbackParams", true);

	public final static StringOption docId = new StringOption("docId");

	public final static BooleanOption filenetcoldNoBackgroundHeight = new BooleanOption("filenetcoldNoBackgroundHeight", true);

	public final static BooleanOption annotationSaveIgnoreNonSaved = new BooleanOption("annotationSaveIgnoreNonSaved", true);
	public final static BooleanOption singlePageLayout = new BooleanOption("singlePageLayout", true);
	public final static BooleanOption emailIgnoreEmbeddedXML = new BooleanOption("emailIgnoreEmbeddedXML", true);
	public final static BooleanOption toolbarPager = new BooleanOption("toolbarPager", true);
	public final static BooleanOption scrollbarPager = new BooleanOption("scrollbarPager", false);

	public final static BooleanOption discreetScrollbars = new BooleanOption("discreetScrollbars", true);
	public final static BooleanOption floatingThumbs = new BooleanOption("floatingThumbs", false);
	public final static BooleanOption integratedThumbs = new BooleanOption("integratedThumbs", false);
	/**
	 * viewmode and nwviewmode are two ViewModeParameter instances with the same seven choices and
	 * the same default, index 0 'fullpage', but different parameter names.
	 */
	public final static ViewModeParameter viewmode = new ViewModeParameter("viewmode");
	public final static ViewModeParameter nwviewmode = new ViewModeParameter("nwviewmode");
	public static final IntegerOption toolbarSize = new IntegerOption("toolbarSize", -1);
	public static final BooleanOption enableFontSubstitutionWarning = new BooleanOption("enableFontSubstitutionWarning", false);
	/**
	 * The default 5 * 1024 * 1024 evaluates to 5242880.
	 */
	public static final IntegerOption javaprintBandBufferSize = new IntegerOption("javaprintBandBufferSize", 5 * 1024 * 1024);
	public static final BooleanOption fullScreenToggle = new BooleanOption("fullScreenToggle", false);
	public static final BooleanOption fitScreenTablet = new BooleanOption("fitScreenTablet", true);
	public static final BooleanOption fitScreenDesktop = new BooleanOption("fitScreenDesktop", false);
	public static final ColorOption backColor = new ColorOption("backColor", null);
	/**
	 * Parameter name 'scale'; ScaleModeParameter lists the choices, and its default is index 2.
	 */
	public static final ScaleModeParameter scaleMode = new ScaleModeParameter();
	/**
	 * Default index 1, which is the choice written '0'; enhanceKey further down names this same
	 * object.
	 */
	public static final EnhanceModeParameter enhanceMode = new EnhanceModeParameter();
	public static final BooleanOption filetypeImprovedUnlicensedCheck = new BooleanOption("filetypeImprovedUnlicensedCheck", true);

	public static final IntegerOption uvTextDirectionMethod = new IntegerOption("uvTextDirectionMethod", 0);
	public final static BooleanOption annotationTextAlignment = new BooleanOption("annotationTextAlignment", true);
	public final static BooleanOption filenetAnnotationTextAlignment = new BooleanOption("filenetAnnotationTextAlignment");
	public final static IntegerOption docOpenTimeout = new IntegerOption("docOpenTimeout", 15, null);

	public static final BooleanOption TextAnnotationNoLineTransparentFillColor = new BooleanOption("TextAnnotationNoLineTransparentFillColor");

	public final static BooleanOption ncrmsg = new BooleanOption("ncrmsg");
	public final static BooleanOption docnLoadOnce = new BooleanOption("docnLoadOnce", true);
	public final static BooleanOption annotationAutoBurnPromptOnClose = new BooleanOption("annotationAutoBurnPromptOnClose", true);
	public final static BooleanOption annotationAutoBurnOnClose = new BooleanOption("annotationAutoBurnOnClose");
	/**
	 * Starts at HIGH_CONTRAST_MODE, index 0, whose choice name is 'highContrast'.
	 */
	public final static ContrastModeParameter useSystemColors = new ContrastModeParameter("useSystemColors", ContrastModeParameter.HIGH_CONTRAST_MODE);

	public static final BooleanOption enableOfficeToPDFRedaction = new BooleanOption("enableOfficeToPDFRedaction", false);
	public static final BooleanOption saveOfficeToPDF = new BooleanOption("saveOfficeToPDF", false);
	public static final BooleanOption initialFocus = new BooleanOption("initialFocus", true);

	public static final BooleanOption enablePDFTextExtraction = new BooleanOption("enablePDFTextExtraction", true);

	public static final BooleanOption viewHTML = new BooleanOption("viewHTML", false);
	public static final BooleanOption fireOpenDocEventOnError = new BooleanOption("fireOpenDocEventOnError");

	public static final BooleanOption imageToolbarCollapsed = new BooleanOption("imageToolbarCollapsed,imageToolbarFolded", false);
	public static final BooleanOption viewToolbarCollapsed = new BooleanOption("viewToolbarCollapsed,viewToolbarFolded", false);
	public final static BooleanOption annotationToolbarCollapsed = new BooleanOption("annotationToolbarCollapsed", false);

	/**
	 * Choice option with three names. The static ints give each name's position in the array
	 * passed to EnumOption: AUTO 0 'auto', LANDSCAPE 1 'landscape', PORTRAIT 2 'portrait'.
	 */
	public static class ToolbarOrientationParameter extends EnumOption {
		protected ToolbarOrientationParameter(String name, int value) {
			super(name, new String[] { "auto", "landscape", "portrait" }, value);
		}
		public static int AUTO = 0;
		public static int LANDSCAPE = 1;
		public static int PORTRAIT = 2;
	};

	/**
	 * Starts at AUTO, index 0, the 'auto' choice.
	 */
	public final static ToolbarOrientationParameter toolbarOrientation = new ToolbarOrientationParameter(
			"toolbarOrientation", ToolbarOrientationParameter.AUTO);

	public final static BooleanOption filenetNoteIdZOrderFix = new BooleanOption("filenetNoteIdZOrderFix", true);

	public final static BooleanOption eventHandlerJSON = new BooleanOption("eventHandlerJSON", true);

	public final static BooleanOption thumbsSearchEnabled = new BooleanOption("thumbsSearchEnabled", true);

	public final static BooleanOption annotationServerRender = new BooleanOption("annotationServerRender", false);

	public final static BooleanOption copyAnnotationTemplateAcrossPages = new BooleanOption("copyAnnotationTemplateAcrossPages", true);

	public final static BooleanOption reEnableTextAnnotClipping = new BooleanOption("reEnableTextAnnotClipping", false);

	final public static BooleanOption quickNavigateView = new BooleanOption("quickNavigateView", true);

	final public static BooleanOption quickNavViewOnTouchOnly = new BooleanOption("quickNavViewOnTouchOnly", false);

	public final static BooleanOption filenetAllowWangAnnotationSave = new BooleanOption("filenetAllowWangAnnotationSave");

	public final static BooleanOption allowDocumentFontSubstitutions = new BooleanOption("allowDocumentFontSubstitutions", true);

	/**
	 * The option default is 130000, but the validator's fallback is 30000: text that
	 * parseIntOrDefault cannot read, and any value of 0 or below, becomes '30000'. Example:
	 * '60000' stays '60000', while 'abc' and '-5' both give '30000'.
	 */
	public final static IntegerOption watchdogWait = new IntegerOption("watchdogWait", 130000,
			new app.document.DocumentConfig.Validator() {
				@Override
				public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
					int value = StringUtil.parseIntOrDefault(s, 30 * 1000);
					if (value <= 0) {
						value = 30 * 1000;
					}
					return Integer.toString(value);
				}
			});

	public final static BooleanOption officeAdditionalFontsSupplied = new BooleanOption("officeAdditionalFontsSupplied", false);

	public final static BooleanOption renderOLEinEmail = new BooleanOption("renderOLEinEmail", false);

	public final static BooleanOption customEmailImageRender = new BooleanOption("customEmailImageRender", false);

	public final static IntegerOption clearImageDelay = new IntegerOption("clearImageDelay", 500);

	public final static BooleanOption showEmbeddedJPEG2000Error = new BooleanOption("showEmbeddedJPEG2000Error", true);

	public final static BooleanOption queueNetworkRequests = new BooleanOption("queueNetworkRequests", true);
	public final static BooleanOption retryNetworkRequests = new BooleanOption("retryNetworkRequests", true);
	public final static IntegerOption offlineDetectionTimeout = new IntegerOption("offlineDetectionTimeout", 5000);

	public final static IntegerOption concurrentNetworkRequests = new IntegerOption("concurrentNetworkRequests", 1);

	public final static BooleanOption javaPdfUseCustomRenderer = new BooleanOption("javaPdfUseCustomRenderer", false);

	/**
	 * Text that StringUtil.parseIntOrDefault cannot read becomes 50. A 0 is kept as 0. Any other
	 * value is made positive, then set to 0 unless it lies from 2 to 1200 inclusive. Example:
	 * '-40' gives '40', '1' gives '0', '1500' gives '0', 'x' gives '50'.
	 */
	public final static IntegerOption JPEGAllowableXYRatio = new IntegerOption("JPEGAllowableXYRatio", 50, new Validator() {
		@Override
		public String validate(String newValue, BaseOption baseOption, DocumentConfig app) {
			int val = StringUtil.parseIntOrDefault(newValue, 50);
			if (val != 0) {
				// For Integer.MIN_VALUE, Math.abs returns the same negative number, which the next
				// test then turns into 0.
				val = Math.abs(val);
				if ((val <= 1) || (val > 1200)) {
					val = 0;
				}
			}
			return Integer.toString(val);
		}
	});

	/**
	 * Parses with a fallback of 4194304 and raises anything below 5120, negatives included, to
	 * 5120. Example: '1000' gives '5120', 'abc' gives '4194304', '8000000' is kept.
	 */
	final public static IntegerOption JavaPdfMaxDibBandMemory = new IntegerOption("JavaPdfMaxDibBandMemory", 4194304, new Validator() {
		@Override
		public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {
			int value = StringUtil.parseIntOrDefault(s, 4194304);
			if (value < (1024L * 5)) {
				value = (1024 * 5);
			}
			return Integer.toString(value);
		}
	});
	final public static BooleanOption MemoryImageCustomRaster = new BooleanOption("MemoryImageCustomRaster", false);

	/**
	 * Parses a long. Text that Long.parseLong rejects, null included since parseLong(null) throws
	 * NumberFormatException, becomes 20000000. Values below 4194304 are raised to 4194304.
	 * Example: '1000000' gives '4194304', '30000000' is kept.
	 */
	final public static LongOption EmbeddedImageMaxBufferSize = new LongOption("EmbeddedImageMaxBufferSize", 20000000L, new Validator() {
		@Override
		public String validate(String s, BaseOption baseOption, DocumentConfig documentConfig) {

			long value;
			try {
				// Unlike the int options above, a long is parsed here, so values beyond the int
				// range are accepted.
				value = Long.parseLong(s);
			} catch (NumberFormatException e) {
				value = 20000000L;
			}
			if (value < (4194304L)) {
				value = 4194304;
			}
			return Long.toString(value);
		}
	});

	/**
	 * The parameter name '8BitconvertTo24Bit' begins with a digit, which a Java identifier cannot,
	 * so the field drops the leading 8.
	 */
	final public static BooleanOption bitconvertTo24Bit = new BooleanOption("8BitconvertTo24Bit");

	final public static BooleanOption localhostLocalFile = new BooleanOption("localhostLocalFile");

	final public static BooleanOption modifyAnnotsFileNet = new BooleanOption("modifyAnnotsFileNet");

	public final static IntegerOption retrievalMode = new IntegerOption("retrievalMode", 0);

	public final static StringOption retrievalModeValuePair = new StringOption("retrievalModeValuePair", "&transient=getpagecount::true");
	public final static BooleanOption PDFPreScan = new BooleanOption("PDFPreScan", false);
	public final static BooleanOption PDFMissingFontResourcesWarning = new BooleanOption("PDFMissingFontResourcesWarning", true);
	public static final BooleanOption PDFfontResourcesSupplied = new BooleanOption("PDFfontResourcesSupplied", false);
	public static final StringOption PDFfontResourcesIndex = new StringOption("PDFfontResourcesIndex");

	public static final BooleanOption oldFilterAbortCheck = new BooleanOption("oldFilterAbortCheck", false);

	// Licence options. They have no parameter name, so no parameter sets them, and their defaults
	// leave the licence checks refusing: no key, no fallback, not disabled, no copy, unlicensed
	// levels hidden, filter not enabled. defaultFlag and optionalFlag are the same two settings.
	public static final HiddenBooleanOption licenseKey = new HiddenBooleanOption();
	public static final HiddenBooleanOption fallbackLicenseKey = new HiddenBooleanOption();
	public static final HiddenBooleanOption licenseDisabled = new HiddenBooleanOption();
	public static final HiddenBooleanOption copyAllowed = new HiddenBooleanOption();
	public static final HiddenBooleanOption hideUnlicensed = new HiddenBooleanOption(true);
	public static final HiddenBooleanOption enabledFlag = new HiddenBooleanOption();
	public static final HiddenBooleanOption defaultFlag = licenseKey;
	public static final HiddenBooleanOption optionalFlag = fallbackLicenseKey;
	public static final StringOption licenseSuffix = licPostfix;

	// Groups the applet binds one after another; binding any of them reads every option.
	public static final SettingsGroup DOCUMENT_SETTINGS = new SettingsGroup();
	public static final SettingsGroup VIEW_SETTINGS = new SettingsGroup();
	public static final SettingsGroup DISPLAY_SETTINGS = new SettingsGroup();
	public static final SettingsGroup PAGE_SETTINGS = new SettingsGroup();
	public static final SettingsGroup COLOR_SETTINGS = new SettingsGroup();
	public static final SettingsGroup IMAGE_SETTINGS = new SettingsGroup();
	public static final SettingsGroup SCALE_SETTINGS = new SettingsGroup();
	public static final SettingsGroup ZOOM_SETTINGS = new SettingsGroup();
	public static final SettingsGroup OPTIONAL_SETTINGS = new SettingsGroup();
	public static final SettingsGroup PRINT_SETTINGS = new SettingsGroup();
	public static final SettingsGroup ANNOTATION_SETTINGS = new SettingsGroup();
	public static final SettingsGroup TOOLBAR_SETTINGS = new SettingsGroup();
	public static final SettingsGroup MENU_SETTINGS = new SettingsGroup();
	public static final SettingsGroup KEY_SETTINGS = new SettingsGroup();
	public static final SettingsGroup CACHE_SETTINGS = new SettingsGroup();
	public static final SettingsGroup FONT_SETTINGS = new SettingsGroup();
	public static final SettingsGroup TRACE_SETTINGS = new SettingsGroup();
	public static final SettingsGroup STARTUP_SETTINGS = new SettingsGroup();

	// Names under which the code reads options declared above.
	public static final BooleanOption acceleratorOption = printAccelerator;
	public static final BooleanOption ALLOW_FONT_SUBSTITUTION = allowFontSubstitution;
	public static final IntegerOption ANNOTATION_LINE_WIDTH = defaultLineWidth;
	public static final BooleanOption annotationsEnabled = annotate;
	public static final BooleanOption asyncDispose = disposeDialogsEDT;
	public static final IntegerOption BAND_MEMORY_MB = excelMemoryLimit;
	public static final BooleanOption BANDED_DRAW = bandedGraphicsDraw;
	public static final StringOption BLANK_SUBSTITUTION = annotationEmptyDelimiter;
	/**
	 * BROWSER_LAYOUT and styleOption are two more names for theme.
	 */
	public static final StringOption BROWSER_LAYOUT = theme;
	public static final StringOption styleOption = theme;
	public static final IntegerOption BUFFER_SIZE_MB = rotateDibMaxBufferSize;
	public static final BooleanOption BULK_JS_QUEUE = bulkJSQueue;
	public static final BooleanOption bulkResourceRequests = streamerBulkResourceMode;
	public static final StringOption BURN_PARAM = annotationBurnURL;
	public static final BooleanOption burnDocxToPdf = burnDOCXToPDF;
	public static final BooleanOption burnPdfToPdf = burnPDFToPDF;
	public static final BooleanOption burnPptxToPdf = burnPPTXToPDF;
	public static final BooleanOption CAN_REMOVE_CACHED_VERSION = ACMCanRemoveCachedVersion;
	public static final IntegerOption CASCADE_STEP = dialogOffset;
	public static final IntegerOption MAX_CASCADE_STEPS = dialogRecycleOffset;
	public static final BooleanOption CLIP_OPTIONS = clipOptions;
	public static final StringOption COLD_TEMPLATES = fileNetCOLDTemplateResource;
	public static final StringOption COLOR_FORMAT = annotationColorMask;
	public static final StringOption conversationLocationKey = conversationPath;
	public static final BooleanOption CONVERT_COLORS = annotationLimitedColors;
	public static final StringOption COOKIES = documentCookies;
	public static final IntegerOption decimalKey = unitDecimalPlaces;
	public static final BooleanOption DECODE_EMBEDDED_IMAGES = customEmailImageRender;
	public static final BooleanOption DEFAULT_LOCALE_DATES = annotationDateTimeDefaultLocaleOnly;
	public static final StringOption DELIMITER = delimiter;
	public static final BooleanOption DISABLE_THREADING = printAcceleratorDisableThreading;
	public static final BooleanOption enableAllShutdownDialogs = enableShutdownDialogs;
	public static final BooleanOption enableJsShutdownHandler = installJSShutdownHandler;
	public static final BooleanOption ENHANCE_MENU = enhanceMenu;
	public static final EnhanceModeParameter enhanceKey = enhanceMode;
	public static final BooleanOption ESCAPE_JS_STRINGS = escapeCallbackParams;
	public static final IntegerOption extraEolMode = tiffg3ExtraEOLChecking;
	public static final IntegerOption flagMask = lowerCaseLocale;
	public static final BooleanOption FONT_MODE = extendedFonts;
	public static final IntegerOption FONT_SOURCE_MODE = extendedFontsMode;
	public static final IntegerOption FONT_FALLBACK_MODE = fontSubstitutionMode;
	public static final StringOption FORMAT_ORDER = emailFormatPreference;
	public static final ShowPreferenceParameter GRIDLINES_PREF = excelGridlines;
	public static final ShowPreferenceParameter HIDDEN_CELLS_PREF = excelHiddenCells;
	public static final BooleanOption HIDDEN_CELLS_SETTING = excelHiddenCellsSupport;
	public static final ExcelViewModeParameter VIEW_MODE = excelViewMode;
	public static final BooleanOption htmlView = viewHTML;
	/**
	 * htmlView and HTML_MODE are both viewHTML.
	 */
	public static final BooleanOption HTML_MODE = viewHTML;
	public static final StringOption IMAGE_TOO_LARGE_PRINT_HEADER = imageTooLargePrintHeader;
	public static final BooleanOption jaiAvailable = javaPdfUseJAI;
	public static final BooleanOption javaPdf = javaPdfDecoderEnabled;
	public static final BooleanOption JSON_EVENT_HANDLER = eventHandlerJSON;
	public static final BooleanOption keepNewlines = JSNewlines;
	public static final IntegerOption LINE_WIDTH_DEFAULT = plainTextLineLength;
	public static final IntegerOption LINE_WIDTH_CJK = plainTextLogoGraphicLineLength;
	public static final BooleanOption LOCALIZE_DATES = localizeEmailDates;
	public static final BooleanOption LOWERCASE_RESOURCES = imagestampResourceLowercase;
	public static final DoubleOption MARGIN_INDEX = printMargin;
	public static final LongOption MEMORY_LIMIT = maxColorMemoryLimit;
	public static final BooleanOption METRIC_UNITS = infoOptionsShowSizeCm;
	public static final IntegerOption MODE = annotationSecurityModel;
	public static final BooleanOption moduleVersionCheck = checkComponentVersion;
	public static final BooleanOption NATIVE_LINE_WIDTH = filenetIDMLinewidth;
	public static final BooleanOption networkTrace = debugServerConnectionData;
	public static final ColorOption NOTE_FILL_COLOR = annotationNoteColor;
	/**
	 * OEM_BRANDING, OEM_PRODUCT_ID and OEM_PRODUCT_EDITION are filenet, filenetSystem and
	 * filenetEdition, so reading OEM_PRODUCT_ID gives the value that the filenetSystem validator
	 * produced.
	 */
	public static final BooleanOption OEM_BRANDING = filenet;
	public static final IntegerOption OEM_PRODUCT_ID = filenetSystem;
	public static final IntegerOption OEM_PRODUCT_EDITION = filenetEdition;
	public static final BooleanOption pagedView = continuousPageView;
	public static final BooleanOption PLAIN_TEXT_FILTER = wrapPlainText;
	public static final BooleanOption PPT_FILTER_FLAG = PptXFilterEnabled;
	public static final BooleanOption WORD_FILTER_FLAG = DocXFilterEnabled;
	public static final BooleanOption SUPPORTED_TYPE_SETTING = XlsXFilterEnabled;
	public static final IntegerOption PREFETCH_PAGES = prefetchPages;
	public static final IntegerOption PREFETCH_THUMBS = prefetchThumbs;
	public static final StringOption PRINT_HEADER = printHeader;
	public static final StringOption printerName = printer;
	public static final BooleanOption RECTANGULAR_NOTES = annotationNoteRectangular;
	public static final ColorOption REDACT_FILL_COLOR = annotationRedactColor;
	public static final BooleanOption REQUEST_FOCUS = initialFocus;
	public static final BooleanOption RESET_TEXT_ROTATION = filenetIDMRemove45DegreeRotation;
	public static final BooleanOption RETRY_ENABLED = viewOneServerCheck;
	public static final IntegerOption RETRY_COUNT = viewOneServerCheckRetry;
	public static final BooleanOption RIGHT_ALIGNMENT = annotationTextAlignment;
	public static final DoubleOption RULER_SCALE = rulerScale;
	public static final BooleanOption separateThumbnailLoader = separateThumbsNetCache;
	public static final BooleanOption SHOW_FONT_WARNING = enableFontSubstitutionWarning;
	public static final BooleanOption SHOW_SIZE = infoOptionsShowSize;
	public static final BooleanOption SIMULATE_SLOW_READ = simulateSlowConnection;
	public static final IntegerOption SIMULATED_DELAY = simulateNetDelayResource;
	public static final IntegerOption SIMULATED_NET_DELAY = simulateNetDelayImage;
	public static final BooleanOption STICKY_ANNOTATIONS = annotationsSticky;
	public static final BooleanOption STREAMER_ENABLED = streamerEnabled;
	/**
	 * STREAMER_PARAM, STREAMER_URL and streamerUrlKey are three names for streamerURL.
	 */
	public static final StringOption STREAMER_PARAM = streamerURL;
	public static final StringOption STREAMER_URL = streamerURL;
	public static final StringOption streamerUrlKey = streamerURL;
	public static final StringOption streamerPrefixKey = streamerOriginalDocURLParamName;
	public static final BooleanOption SUPPRESS_FONT_WARNING = annotationSuppressFontSubstitutionWarning;
	public static final StringOption SYSTEM_PROPERTIES = systemPropertyOverride;
	public static final BooleanOption SYSTEM_PROPERTIES_ENABLED = allowSystemPropertyOverride;
	public static final ColorOption TEXT_COLOR = annotationTextColor;
	public static final ColorOption TIP_BACKGROUND = toolTipsBackground;
	public static final ColorOption TIP_FOREGROUND = toolTipsForeground;
	public static final IntegerOption TIP_MAX_LENGTH = tooltipsMaxLength;
	public static final StringOption TOOLTIP_FORMAT = customAnnotationToolTip;
	public static final BooleanOption TOOLTIPS = toolTips;
	public static final StringOption unitKey = annotationUnits;
	public static final StringOption UNITS = annotationUnits;
	public static final StringOption URL_MODE = ResourceToURLEncoding;
	public static final BooleanOption USE_CREATED_ID = AnnotationAllowCreatedIDOnlyOnParse;
	public static final BooleanOption useShutdownCommand = preventJREUnloadOnShutdown;

	// Options read under these names only, and further names for some of them.
	public static final BooleanOption ABOUT_SHORTCUT = new BooleanOption("aboutShortcut");
	public static final StringOption acceleratorMode = new StringOption("acceleratorMode");
	public static final BooleanOption addFirstWhiteRun = new BooleanOption("addFirstWhiteRun");
	public static final BooleanOption ADDITIONAL_FONTS = new BooleanOption("additionalFonts");
	public static final BooleanOption ALLOW_EMPTY_DEFAULTS = new BooleanOption("allowEmptyDefaults");
	public static final BooleanOption allowCopy = new BooleanOption("allowCopy");
	public static final StringArrayOption allowedValues = new StringArrayOption("allowedValues");
	public static final BooleanOption allowMove = new BooleanOption("allowMove");
	public static final BooleanOption allowResize = new BooleanOption("allowResize");
	public static final BooleanOption allowSelect = new BooleanOption("allowSelect");
	public static final BooleanOption ANNOTATION_BURNING = new BooleanOption("annotationBurning");
	public static final StringOption ATTACH = new StringOption("attach");
	public static final BooleanOption ATTACH_LISTENERS = new BooleanOption("attachListeners");
	/**
	 * Field names in this block need not match their parameter names: AUTO_PAGING reads
	 * 'autoPagingEnabled', for example, so search by the quoted name when tracing a parameter.
	 */
	public static final BooleanOption AUTO_PAGING = new BooleanOption("autoPagingEnabled");
	public static final BooleanOption AUTO_PAGING_START = new BooleanOption("autoPagingStart");
	public static final BooleanOption AUTO_SCALE_LINE_WIDTH = new BooleanOption("autoScaleLineWidth");
	public static final BooleanOption autoLoad = new BooleanOption("autoLoad");
	public static final BooleanOption blockOverride = new BooleanOption("blockOverride");
	public static final BooleanOption blockUrls = new BooleanOption("blockUrls");
	/**
	 * One of four options in this block given a true default, with DOCUMENT_ITEMS,
	 * documentStreamSwitch and HELP_IN_APPLET.
	 */
	public static final BooleanOption BRIGHTNESS_ALLOWED = new BooleanOption("brightnessAllowed", true);
	public static final BooleanOption BURN_BURNABLE = new BooleanOption("burnBurnable");
	public static final BooleanOption CACHE_RESULTS = new BooleanOption("cacheResults");
	public static final BooleanOption cacheEnabled = new BooleanOption("cacheEnabled");
	public static final BooleanOption cacheFontFiles = new BooleanOption("cacheFontFiles");
	public static final BooleanOption cacheShared = new BooleanOption("cacheShared");
	public static final BooleanOption checkedOption = new BooleanOption("checkedOption");
	public static final BooleanOption checkSinkFirstRun = new BooleanOption("checkSinkFirstRun");
	public static final BooleanOption CLEANUP_ON_DESTROY = new BooleanOption("cleanupOnDestroy");
	public static final BooleanOption colorOption = new BooleanOption("colorOption");
	public static final StringOption CONTROL_SERVLET_URL = new StringOption("controlServletUrl");
	public static final BooleanOption CUSTOM_ABOUT = new BooleanOption("customAbout");
	public static final BooleanOption CUSTOM_STYLE = new BooleanOption("customStyle");
	public static final IntegerOption dateFormat = new IntegerOption("dateFormat");
	public static final BooleanOption DEBUG_DOCUMENT_FLAG = new BooleanOption("debugDocumentFlag");
	public static final BooleanOption DEBUG_FLAG = new BooleanOption("debugFlag");
	public static final BooleanOption DEBUG_TEST_FLAG = new BooleanOption("debugTestFlag");
	public static final BooleanOption DEFAULT_IMAGE_RENDERING = new BooleanOption("defaultImageRendering");
	public static final BooleanOption DEFAULT_SELECTABLE = new BooleanOption("defaultSelectable");
	public static final IntegerOption defaultLevel = new IntegerOption("defaultLevel");
	public static final BooleanOption DIALOG_OPTION = new BooleanOption("dialogOption");
	public static final BooleanOption directRender = new BooleanOption("directRender");
	public static final BooleanOption DISABLE_SCROLLING = new BooleanOption("disableScrolling");
	public static final BooleanOption DOCUMENT_ITEMS = new BooleanOption("documentItems", true);
	public static final BooleanOption documentStreamSwitch = new BooleanOption("documentStreamSwitch", true);
	public static final BooleanOption EARLY_ANNOTATION_SOURCE = new BooleanOption("earlyAnnotationSource");
	public static final BooleanOption editingAllowed = new BooleanOption("editingAllowed");
	public static final BooleanOption editingLocked = new BooleanOption("editingLocked");
	public static final BooleanOption emailStyleSheets = new BooleanOption("emailStyleSheets");
	public static final BooleanOption emailStyling = new BooleanOption("emailStyling");
	public static final BooleanOption enableIeShutdownHandler = new BooleanOption("enableIeShutdownHandler");
	public static final BooleanOption encryptedOverride = new BooleanOption("encryptedOverride");
	public static final BooleanOption environmentFlag = new BooleanOption("environmentFlag");
	public static final BooleanOption EXTENDED_TEXT_MODE = new BooleanOption("extendedTextMode");
	public static final BooleanOption extendedMode = new BooleanOption("extendedMode");
	public static final StringOption FIELD_NAVIGATION = new StringOption("fieldNavigation");
	public static final BooleanOption fileBased = new BooleanOption("fileBased");
	public static final BooleanOption FILTER_HELP = new BooleanOption("filterHelp");
	public static final BooleanOption FILTER_OPTIONS = new BooleanOption("filterOptions");
	public static final BooleanOption FIT_MODE = new BooleanOption("fitMode");
	public static final BooleanOption FIT_TO_WINDOW = new BooleanOption("fitToWindow");
	public static final BooleanOption fitToPage = new BooleanOption("fitToPage");
	public static final BooleanOption FIXED_SIZE_STAMPS = new BooleanOption("fixedSizeStamps");
	public static final BooleanOption FORCE_BURN = new BooleanOption("forceBurn");
	public static final BooleanOption FORCE_RENDER = new BooleanOption("forceRender");
	public static final BooleanOption forceRefresh = new BooleanOption("forceRefresh");
	public static final StringOption FORM_DATA = new StringOption("formData");
	public static final BooleanOption FORM_EDITABLE = new BooleanOption("formEditable");
	public static final StringOption FORM_FIELDS = new StringOption("formFields");
	public static final BooleanOption fullRetries = new BooleanOption("fullRetries");
	public static final BooleanOption HELP_IN_APPLET = new BooleanOption("helpInApplet", true);
	public static final BooleanOption hideThumbnails = new BooleanOption("hideThumbnails");
	public static final BooleanOption HIGH_QUALITY = new BooleanOption("highQuality");
	public static final BooleanOption HIGHLIGHT_SPLITBAR = new BooleanOption("highlightSplitbar");
	/** The e-mail header lists the attachments when the document offers its items. */
	public static final BooleanOption htmlToPlain = DOCUMENT_ITEMS;
	public static final BooleanOption INVERT_FLAG = new BooleanOption("invertFlag");
	public static final BooleanOption INVERT_IMAGES = new BooleanOption("invertImages");
	public static final StringOption keyPrefix = delimiter;
	public static final IntegerOption labelMode = new IntegerOption("labelMode");
	public static final BooleanOption LAYOUT_CHECKED = new BooleanOption("layoutChecked");
	public static final BooleanOption layoutOnQueue = new BooleanOption("layoutOnQueue");
	public static final BooleanOption leadingRun = new BooleanOption("leadingRun");
	public static final BooleanOption leadingRunCheck = new BooleanOption("leadingRunCheck");
	public static final IntegerOption limitIfFalse = new IntegerOption("limitIfFalse");
	public static final IntegerOption limitIfTrue = new IntegerOption("limitIfTrue");
	public static final BooleanOption LOAD_DOCUMENT_PARAMETERS = new BooleanOption("loadDocumentParameters");
	public static final IntegerOption LOCAL_SETTING = new IntegerOption("localSetting");
	public static final BooleanOption LOCK_ANNOTATIONS = new BooleanOption("lockAnnotations");
	public static final BooleanOption LOOP_ENABLED = new BooleanOption("loopEnabled");
	public static final BooleanOption MATCH_TYPE_NAME = new BooleanOption("matchTypeName");
	public static final LongOption memoryLimit = new LongOption("memoryLimit");
	public static final BooleanOption MENU_BAR = new BooleanOption("menuBar");
	public static final BooleanOption MENU_SHORTCUTS = new BooleanOption("menuShortcuts");
	public static final BooleanOption MODE_SWITCH_ON_DOC = new BooleanOption("modeSwitchOnDoc");
	public static final BooleanOption MOUSE_WHEEL = new BooleanOption("mouseWheel");
	public static final IntegerOption NORMAL_SETTING = new IntegerOption("normalSetting");
	public static final BooleanOption NOTE_VIEW_PERMISSION = new BooleanOption("noteViewPermission");
	public static final BooleanOption notesEnabled = new BooleanOption("notesEnabled");
	public static final StringOption OPEN_ENABLED = new StringOption("openEnabled");
	public static final BooleanOption PAGE_BORDERS = new BooleanOption("pageBorders");
	public static final BooleanOption PAGE_DIALOG = new BooleanOption("pageDialog");
	public static final BooleanOption PAGE_NUMBERS = new BooleanOption("pageNumbers");
	public static final BooleanOption PAGE_ROTATION = new BooleanOption("pageRotation");
	/**
	 * Default 30; the only IntegerOption in this block given a default.
	 */
	public static final IntegerOption PAGE_TIMEOUT = new IntegerOption("pageTimeout", 30);
	public static final BooleanOption PAGEABLE_FLAG = new BooleanOption("pageableFlag");
	public static final BooleanOption pageNumberSetting = new BooleanOption("pageNumberSetting");
	public static final BooleanOption parametersFromList = new BooleanOption("parametersFromList");
	public static final BooleanOption parseStrict = new BooleanOption("parseStrict");
	public static final StringOption PART_PATH = new StringOption("partPath");
	public static final BooleanOption PARTNER_BRANDING = new BooleanOption("partnerBranding");
	public static final BooleanOption PDF_FONT_RECORDING = new BooleanOption("pdfFontRecording");
	public static final StringOption PERMISSIONS = new StringOption("permissions");
	public static final BooleanOption plainOption = new BooleanOption("plainOption");
	public static final BooleanOption POST_START_FLUSH = new BooleanOption("postStartFlush");
	public static final BooleanOption PRE_START_FLUSH = new BooleanOption("preStartFlush");
	public static final BooleanOption PREFER_HTML = new BooleanOption("preferHtml");
	public static final BooleanOption PRELOAD_ITEMS = new BooleanOption("preloadItems");
	public static final BooleanOption PREPARE_ITEMS = new BooleanOption("prepareItems");
	public static final StringOption PRINT_ENABLED = new StringOption("printEnabled");
	public static final StringOption PRINT_PAGE_SETTING = new StringOption("printPageSetting");
	public static final BooleanOption QUICK_START = new BooleanOption("quickStart");
	public static final BooleanOption QUICKSTART_ENABLED = new BooleanOption("quickstartEnabled");
	public static final IntegerOption READ_WARNING_TIME = new IntegerOption("readWarningTime");
	public static final BooleanOption refreshAfterScriptCall = new BooleanOption("refreshAfterScriptCall");
	public static final BooleanOption REMOTE_DEBUG_FLAG = new BooleanOption("remoteDebugFlag");
	public static final BooleanOption RENUMBER_NOTES = new BooleanOption("renumberNotes");
	public static final BooleanOption RESOLVE_DOCUMENT_BASE = new BooleanOption("resolveDocumentBase");
	public static final BooleanOption restrictValues = new BooleanOption("restrictValues");
	public static final BooleanOption ROTATE_OPTION = new BooleanOption("rotateOption");
	public static final BooleanOption ROW_ALIGN = new BooleanOption("rowAlign");
	public static final BooleanOption SAVE_ENABLED = new BooleanOption("saveEnabled");
	public static final BooleanOption securityDialog = new BooleanOption("securityDialog");
	public static final IntegerOption securityDialogVersion = new IntegerOption("securityDialogVersion");
	public static final StringOption SETTINGS_FILE = new StringOption("settingsFile");
	public static final BooleanOption shapesEnabled = new BooleanOption("shapesEnabled");
	public static final BooleanOption SHOW_DOCUMENT_LIST = new BooleanOption("showDocumentList");
	public static final BooleanOption SHOW_DPI = new BooleanOption("showDpi");
	public static final BooleanOption SHOW_TIMINGS = new BooleanOption("showTimings");
	public static final BooleanOption SIMPLE_FORMAT = new BooleanOption("simpleFormat");
	public static final BooleanOption SIMPLE_FORMAT_SUPPORTED = new BooleanOption("simpleFormatSupported");
	public static final BooleanOption SINGLE_INSTANCE = new BooleanOption("singleInstance");
	public static final BooleanOption skinOption = new BooleanOption("skinOption");
	public static final BooleanOption skipEmptyEol = new BooleanOption("skipEmptyEol");
	public static final BooleanOption standaloneMode = new BooleanOption("standaloneMode");
	public static final BooleanOption SUPPORT_CHECK_ANNOTATIONS = new BooleanOption("supportCheckAnnotations");
	public static final BooleanOption SWAP_ROTATED_SIZE = new BooleanOption("swapRotatedSize");
	public static final BooleanOption TEXT_ATTACHMENT_AS_BODY = new BooleanOption("textAttachmentAsBody");
	public static final IntegerOption TEXT_LINE_WIDTH = new IntegerOption("textLineWidth");
	public static final BooleanOption textEnabled = new BooleanOption("textEnabled");
	public static final BooleanOption themeOption = new BooleanOption("themeOption");
	public static final BooleanOption threadedRefresh = new BooleanOption("threadedRefresh");
	public static final StringOption titleTemplate = new StringOption("titleTemplate");
	public static final BooleanOption TOOLBAR_TEXT = new BooleanOption("toolbarText");
	public static final BooleanOption TRACE_IMAGES = new BooleanOption("traceImages");
	public static final BooleanOption unlimitedMemory = new BooleanOption("unlimitedMemory");
	public static final BooleanOption USE_FILE_URLS = new BooleanOption("useFileUrls");
	public static final BooleanOption USE_PLACEHOLDER = new BooleanOption("usePlaceholder");
	public static final BooleanOption viewerMode = new BooleanOption("viewerMode");
	public static final BooleanOption visibleLabels = new BooleanOption("visibleLabels");
	public static final BooleanOption watchdogFlag = new BooleanOption("watchdogFlag");
	public static final BooleanOption xmlPrologFilter = new BooleanOption("xmlPrologFilter");
	/**
	 * These three names copy fields declared earlier in this block and, like the aliases above,
	 * must stay below them to be non-null.
	 */
	public static final BooleanOption DOCUMENT_PARAMETER_FORMAT = parseStrict;
	public static final BooleanOption STANDALONE_FLAG = standaloneMode;
	public static final BooleanOption STRIP_XML_HEADER = xmlPrologFilter;

	/**
	 * The config cached under configName. One is made and cached when there is none, so the result
	 * is never null; a null name gives a new uncached config with the defaults.
	 */
	public static DocumentParameters forSource(String configName) {
		return getConfig(configName, true);
	}

	/**
	 * Same as forSource.
	 */
	public static DocumentParameters lookup(String configName) {
		return getConfig(configName, true);
	}

	/**
	 * The config cached under configName, or null when there is none.
	 */
	public static DocumentParameters forDocument(String configName) {
		return getConfig(configName);
	}

	// Static reads by config name. Each gives the named config's value, or the option's default
	// when no config is cached under the name.

	public static boolean isEnabled(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	/**
	 * This, isEnabled above and the seven static methods after it take the same two arguments and
	 * all return getBooleanOption(configName, option); only their names differ.
	 */
	public static boolean isEnabledFor(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean isSet(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean isFlagSet(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean hasOption(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean isParameterSet(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	/**
	 * Overloads the inherited instance getBoolean(BooleanOption) that allocateValues calls; the
	 * leading configName argument selects this static form.
	 */
	public static boolean getBoolean(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean getSetting(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean matchesSetting(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	public static boolean lookup(String configName, BooleanOption option) {
		return getBooleanOption(configName, option);
	}

	/**
	 * True when the choice option holds the choice at position value.
	 */
	public static boolean matchesSetting(String configName, EnumOption option, int value) {
		return isEnumOption(configName, option, value);
	}

	/**
	 * This and the six static methods after it all return getIntegerFor(configName, option) for
	 * any IntegerOption.
	 */
	public static int getInt(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static int getInteger(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static int getIntParam(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static int getIntOption(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static int getSettingInt(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static int getSetting(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	/**
	 * Accepts any IntegerOption and does nothing specific to widths.
	 */
	public static int lineWidthFor(String configName, IntegerOption option) {
		return getIntegerFor(configName, option);
	}

	public static long getLong(String configName, LongOption option) {
		return getLongFor(configName, option);
	}

	/**
	 * Accepts any DoubleOption, not only printMargin, and returns getDoubleFor's result.
	 */
	public static double getMarginValue(String configName, DoubleOption option) {
		return getDoubleFor(configName, option);
	}

	public static Color getColor(String configName, ColorOption option) {
		return getColorFor(configName, option);
	}

	public static String[] getArray(String configName, StringArrayOption option) {
		return getStringArrayFor(configName, option);
	}

	/**
	 * This and the five static methods after it all return getStringOption(configName, option);
	 * only their names differ.
	 */
	public static String getSetting(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	public static String getString(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	public static String getValue(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	public static String getParam(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	public static String getParameter(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	public static String lookup(String configName, StringOption option) {
		return getStringOption(configName, option);
	}

	// The same reads and writes on one config.

	public boolean isEnabled(BooleanOption option) {
		return getBoolean(option);
	}

	/**
	 * This, isEnabled above, and getFlag and getParameter below all return getBoolean(option) on
	 * this config.
	 */
	public boolean has(BooleanOption option) {
		return getBoolean(option);
	}

	public boolean getFlag(BooleanOption option) {
		return getBoolean(option);
	}

	public boolean getParameter(BooleanOption option) {
		return getBoolean(option);
	}

	/**
	 * setEnabled and setParameter both pass the value to setBoolean on this config with no check
	 * of their own.
	 */
	public void setEnabled(BooleanOption option, boolean value) {
		setBoolean(option, value);
	}

	public void setParameter(BooleanOption option, boolean value) {
		setBoolean(option, value);
	}

	/**
	 * Passes the value to setInteger unchanged.
	 */
	public void setInt(IntegerOption option, int value) {
		setInteger(option, value);
	}

	/**
	 * getParameter, getSetting, getValue and get all return this config's getString(option).
	 */
	public String getParameter(StringOption option) {
		return getString(option);
	}

	public String getSetting(StringOption option) {
		return getString(option);
	}

	public String getValue(StringOption option) {
		return getString(option);
	}

	public String get(StringOption option) {
		return getString(option);
	}

	/**
	 * Passes the value to setString unchanged; setString is also what the
	 * annotationSavePostParamNames validator calls to fill the post options.
	 */
	public void setValue(StringOption option, String value) {
		setString(option, value);
	}

	/**
	 * Choice option with three names whose positions the static ints give: HIGH_CONTRAST_MODE 0,
	 * ALWAYS_MODE 1, NEVER_MODE 2. The names come from the static strings below.
	 */
	public static class ContrastModeParameter extends EnumOption {
		public static int HIGH_CONTRAST_MODE = 0;
		public static int ALWAYS_MODE = 1;
		public static int NEVER_MODE = 2;
		public static String HIGH_CONTRAST = "highContrast";
		public static String alwaysName = "always";
		public static String neverName = "never";

		protected ContrastModeParameter(String name, int value) {
			// The array is built from the values the three static strings hold when an instance is
			// made, so useSystemColors gets whatever they held at its construction.
			super(name, new String[] { HIGH_CONTRAST, alwaysName, neverName }, value);
		}
	}

	/**
	 * Five choices whose names are the numbers '-1' to '3' as text; a choice's index is its number
	 * plus one, so the default index 1 is the choice '0'.
	 */
	public static class EnhanceModeParameter extends EnumOption {
		protected EnhanceModeParameter() {
			super("enhanceMode", new String[] { "-1", "0", "1", "2", "3" }, 1);
		}
	}

	/**
	 * Each of the three choices is a comma-separated list of spellings; the default index 2 is
	 * 'bestfit,best'.
	 */
	public static class ScaleModeParameter extends EnumOption {
		protected ScaleModeParameter() {
			super("scale", new String[] { "ftoh,fittoheight,fitheight", "ftow,fittowidth,fitwidth", "bestfit,best" }, 2);
		}
	}

	/**
	 * Declared final, unlike its sibling choice classes; its seven choices run from 'fullpage' at
	 * index 0 to 'twopage' at index 6.
	 */
	public static final class ViewModeParameter extends EnumOption {
		protected ViewModeParameter(String name) {
			super(name, new String[] { "fullpage", "thumbsleft", "thumbstop", "thumbsright", "thumbsbottom", "thumbsonly",
					"twopage" }, 0);
		}
	}

	/**
	 * Parameter name 'JavaPrintBanding', with choices 'always', 'never' and 'notmac'; the default
	 * is index 0, 'always'. Its constructor is public, unlike most of its siblings.
	 */
	public static class JavaPrintBandingParameter extends EnumOption {
		public JavaPrintBandingParameter() {
			super("JavaPrintBanding", new String[] { "always", "never", "notmac" }, 0);
		}
	}

	/**
	 * PREF, HIDE and SHOW give the positions of 'pref', 'hide' and 'show'; the caller chooses the
	 * parameter name and the default, as excelGridlines and excelHiddenCells do.
	 */
	public static class ShowPreferenceParameter extends EnumOption {
		public static int PREF = 0;
		public static int HIDE = 1;
		public static int SHOW = 2;

		protected ShowPreferenceParameter(String name, int value) {
			super(name, new String[] { "pref", "hide", "show" }, value);
		}
	}

	/**
	 * ALL and BURN give the positions of 'all' and 'burn'; the default is ALL.
	 */
	public static class BurnEditModeParameter extends EnumOption {
		public static int ALL = 0;
		public static int BURN = 1;

		protected BurnEditModeParameter() {
			super("annotationBurnModeEdits", new String[] { "all", "burn" }, 0);
		}
	}

	/**
	 * UNDO, KEEP, SAVE and PROMPT_SAVE give the positions of 'undo', 'keep', 'save' and
	 * 'promptsave', in that order.
	 */
	public static class SaveBehaviorParameter extends EnumOption {
		public static int UNDO = 0;
		public static int KEEP = 1;
		public static int SAVE = 2;
		public static int PROMPT_SAVE = 3;

		protected SaveBehaviorParameter(String name, int value) {
			super(name, new String[] { "undo", "keep", "save", "promptsave" }, value);
		}
	}

	/**
	 * A group of settings the applet binds in one step. It has no parameter name of its own and is
	 * not registered; binding it reads every registered option from the parameter source into the
	 * config, as parseParameters does. With no config there is nothing to read into.
	 */
	public static class SettingsGroup extends Option {
		/**
		 * Passes null as the option name.
		 */
		protected SettingsGroup() {
			super(null);
		}

		/**
		 * A null config is skipped; otherwise the whole parameter source goes to parseParameters
		 * rather than one key being read.
		 */
		protected void parseValue(AppletCallback steam, DocumentConfig config, String key) {
			if (config != null) {
				config.parseParameters(steam);
			}
		}

		/**
		 * Empty: a group holds no value, so there is no default to store.
		 */
		protected void storeDefault(DocumentConfig config) {
		}

		/**
		 * Returns true to mark this option as a group rather than a single setting.
		 */
		protected boolean isGroupMember() {
			return true;
		}

		/**
		 * A group never reports a change of its own.
		 */
		protected boolean isChanged(DocumentConfig config) {
			return false;
		}

		/**
		 * Holds no value, so there is nothing to return.
		 */
		protected Object currentValue(DocumentConfig config) {
			return null;
		}
	}

	/**
	 * Parameter name 'excelViewMode' with choices 'pref', 'sheet' and 'page'; the default is index
	 * 0, 'pref'.
	 */
	public static class ExcelViewModeParameter extends EnumOption {
		public ExcelViewModeParameter() {
			super("excelViewMode", new String[] { "pref", "sheet", "page" }, 0);
		}
	}
}
