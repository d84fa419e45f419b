package app.document;

import app.document.DocumentConfig.BooleanOption;

/**
 * The print and paint options the document view reads under these names. Each stands for an
 * option of DocumentFlags or DocumentParameters, so this class declares no option of its own.
 */
public final class ViewerOptions {
	private ViewerOptions() {
	}

	public static final BooleanOption SPOOL_TO_TEMP = DocumentFlags.spoolToTemp;
	public static final BooleanOption PRINT_DIALOG_ALLOWED = DocumentParameters.printDialog;
	public static final BooleanOption PRINTER_OPTION = DocumentFlags.printerOption;
	public static final BooleanOption PAPER_OPTION = DocumentFlags.paperOption;
	public static final BooleanOption NATIVE_PRINT_FLAG = DocumentFlags.nativePrint;
	public static final BooleanOption IGNORE_VIEW_TITLE = DocumentFlags.ignoreViewTitle;
	public static final BooleanOption PRINT_ROTATION = DocumentFlags.printRotation;
	public static final BooleanOption PRINT_IN_THREAD = DocumentParameters.java1NTBackgroundPrinting;
	public static final BooleanOption DEFER_PAGE_RENDER = DocumentFlags.deferPageRender;

	/**
	 * The option's value in the config named by configName, or its default.
	 */
	public static boolean isSet(String configName, BooleanOption option) {
		return DocumentConfig.getBooleanOption(configName, option);
	}
}
