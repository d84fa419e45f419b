/*
 * Stand-in for the native print accelerator that PrintDelegate drives; no native library exists
 * here, so load() leaves it unloaded and isLoaded() answers false, and PrintDelegate takes its Java
 * printing path. It replaces the accelerator's Java class (an outside part that calls into a native
 * library). Every call names the print job first, except where PrintDelegate's calls put it
 * elsewhere.
 */
package nativeprint;

import java.awt.Component;
import java.awt.Dimension;

public class jiP86 {

	private static final String NOT_LOADED = "print accelerator not loaded";

	/* Stays false: load has no native library to bind to. */
	private boolean loaded = false;

	/**
	 * Records that the native library could not be loaded for the document iff: the accelerator stays
	 * unloaded. It does not throw, so PrintDelegate goes on to ask isLoaded. The viewer is the
	 * DocumentViewer that PrintDelegate passes on; nothing here uses it.
	 */
	public void load(Object viewer, String iff) {
		loaded = false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/*
	 * The view calls initTopWindow when it prepares to print, and endPage, releasePrintingResources
	 * and releaseResources when it closes a document, whether or not the load succeeded. Unloaded,
	 * there is no window, page or resource to act on, so they do nothing.
	 */

	public void initTopWindow(String jobName) {
	}

	public boolean endPage(String jobName) {
		return false;
	}

	public void releasePrintingResources() {
	}

	public void releaseResources(String jobName, boolean contextIsSingle) {
	}

	/* The rest is reached only once the accelerator has loaded. */

	public void reverseMonoColors(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void forgetPrintSettings(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setDebug(String jobName, boolean enable) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setMessages(String jobName, boolean enable) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setPrinter(String jobName, String printerName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean getPrintJob(String jobName, String iff, int from, int to, boolean collate, boolean print,
			String title, boolean paper, int sizing, int dye, boolean controls) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean isTopDown(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getCopies(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getToPage(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getFromPage(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public Dimension getPageDimension(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getXResolution(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getYResolution(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getPageLineHeight(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getLineHeight(String jobName, String text, Component component) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setEndOfLastImage(String jobName, int y) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setImagesPerPage(String jobName, int imagesPerPage) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public int getEndOfLastImage(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean startDoc(String jobName, String iff, boolean printAnnotations) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean endDoc(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean abortDoc(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean startPage(String jobName, String name, String url, Component component, String pageSetting) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void startPageTrailer(String name, String url, Component component, String jobName, String pageSetting) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void drawImage(String jobName, int[] pixels, int used, int dx, int dy, int w, int h, int printWidth,
			int printHeight, boolean control, boolean color, int mode, boolean smooth, int oversample, boolean crop) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void drawMonoImage(String jobName, byte[] pixels, int dx, int dy, int w, int h, int printWidth,
			int printHeight, byte foreground, byte background, byte threshold, byte contrast, boolean control,
			boolean color, boolean reverse, int mode, boolean smooth, int oversample, boolean crop) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void drawString(String text, int dx, Component component, String jobName, boolean smooth,
			boolean isThumbnail) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void setOriginalSize(String jobName, boolean imageScaled, double width, double height) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public boolean isImageLargerThanPage(double width, double height, int pageMarginWidth, int pageMarginHeight,
			String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void startNoteAnnotationPages(Component component, String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void printNoteAnnotationPageText(Component component, int pageNumber, String[] text, String[] author,
			String jobName, int lineCount) {
		throw new IllegalStateException(NOT_LOADED);
	}

	public void endNoteAnnotationPages(String jobName) {
		throw new IllegalStateException(NOT_LOADED);
	}
}
