/*
 * Gives the parser, filter and writer tests every host answer they read. Option lookups go to
 * DocumentParameters keyed by this instance's name, three fields let a test set the defaults and
 * the tag and read back the last error, and every other call returns a fixed value: an editable,
 * unlocked, ten-page document at zoom 100 with burning off.
 */
package app.annotate;

import java.awt.Color;
import java.awt.Component;

import annotate.api.Exporter;
import app.awt.Renderer2;
import app.document.DocumentConfig;
import app.document.DocumentParameters;
import app.font.FontSpec;
import app.image.ImageHandle;
import ji.font.api.FontContext;
import ji.font.api.FontService;
import ji.v1event.CompletionListener;

/**
 * Test stand-in for the viewer's side of AnnotationHost: options come from DocumentParameters
 * under the document name, errors are kept, and the rest answers as a plain, local document.
 */
class TestAnnotationHost implements AnnotationHost {
	/**
	 * Serves as source id, document id, path and file name, and keys every DocumentParameters
	 * lookup, so hosts with different names read separate settings.
	 */
	final String name;
	/**
	 * Last message from setErrorMessage or reportError, null when nothing was reported. Nothing
	 * clears it, so a host reused across parses keeps an earlier error.
	 */
	String error = null;
	/**
	 * Returned by both getAnnotationDefaults and getDefaultsParameter; null means no defaults.
	 */
	String defaults = null;
	/**
	 * Returned by getTag; the filter test sets it to secret to narrow the redaction filter.
	 */
	String tag = null;

	TestAnnotationHost(String name) {
		this.name = name;
	}

	public String getSourceId() { return name; }
	public String getDocumentId() { return name; }
	public boolean getBooleanParam(DocumentConfig.BooleanOption o) { return DocumentParameters.getBoolean(name, o); }
	public String lookupItem(DocumentConfig.StringOption o) { return DocumentParameters.getString(name, o); }
	public Color getColorParam(DocumentConfig.ColorOption o) { return DocumentParameters.getColor(name, o); }
	public int lookupInt(DocumentConfig.IntegerOption o) { return DocumentParameters.getInt(name, o); }
	public DocumentParameters getSettings() { return DocumentParameters.forSource(name); }
	/**
	 * Annotations come from the shared AnnotationFactory instance.
	 */
	public AnnotationFactory getAnnotationFactory() { return AnnotationFactory.getInstance(); }
	public FontService getFontManager() { return null; }
	public void setErrorMessage(String message) { error = message; }
	public String getAnnotationDefaults() { return defaults; }
	public String getDefaultsParameter() { return defaults; }
	public String getTag() { return tag; }
	public boolean isServerFormat() { return false; }
	public boolean isFileNet() { return false; }
	public boolean isOrdinalNumbering() { return false; }
	public boolean isTransparencySupported() { return true; }
	public boolean isScaleText() { return false; }
	public boolean isRefreshRequired() { return false; }
	public void setAdmin(boolean admin) { }
	public String getSecurityUrl() { return null; }
	public int getSecurityModel() { return 0; }
	/**
	 * All four burn questions answer false, so host settings never ask for burning, which the
	 * defaults test depends on.
	 */
	public boolean isBurnConfigured() { return false; }
	public boolean isBurnDefault() { return false; }
	public boolean isBurnAll() { return false; }
	public boolean isBurnAllowed() { return false; }
	public Component getParentComponent() { return null; }
	public Renderer2 getViewport() { return null; }
	public CompletionListener getEventQueue() { return null; }
	public Exporter createAnnotation(String n, AnnotationHost h) { return null; }
	public void addEntry(String a, String b, Object c, int d, String e, CompletionListener l, String f) { }
	/**
	 * Keeps only the exception's message, in the same field setErrorMessage writes, so a test sees
	 * either kind of failure.
	 */
	public void reportError(Exception ex, String a, Object b, int c, CompletionListener l, String d) { error = ex.getMessage(); }
	public ImageHandle getPageImage(int index) { return null; }
	public String getLocale() { return "en"; }
	public boolean isReadOnly() { return false; }
	public String getPath() { return name; }
	public boolean isEncrypted() { return false; }
	public String getAuthor() { return null; }
	public void setAuthor(String author) { }
	public Object getContext() { return null; }
	public Object getOwner() { return null; }
	/**
	 * Ten pages, labelled from 1, so index 0 has the label 1.
	 */
	public int getPageCount() { return 10; }
	public int getPageRotation() { return 0; }
	public String getPageLabel(int index) { return String.valueOf(index + 1); }
	public boolean isSelectionActive() { return false; }
	public String getFileName() { return name; }
	public boolean isDisplayed() { return true; }
	public boolean isPrinting() { return false; }
	public boolean isSynchronized() { return true; }
	public boolean isSaved() { return true; }
	public boolean isModified() { return false; }
	public int getSequence() { return 0; }
	public FontContext loadFont(AnnotationHost h, String n, FontSpec s, boolean r, CompletionListener l) { return null; }
	public boolean isLoaded() { return true; }
	/**
	 * The same user name the parse helper passes to the parser.
	 */
	public String getUserName() { return "tester"; }
	public boolean isFocused() { return false; }
	public boolean isEditable() { return true; }
	public boolean isAutoSave() { return false; }
	public boolean isLocked() { return false; }
	public boolean isRotated() { return false; }
	public boolean isPrintable() { return true; }
	public boolean isEnabled3() { return false; }
	public boolean isTrusted() { return false; }
	public void setDirty(boolean b) { }
	public boolean isShowing() { return true; }
	public int getZoom() { return 100; }
}
