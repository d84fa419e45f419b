/*
 * Wraps another AnnotationHost and answers every call by forwarding it unchanged to that host and
 * returning its result, except isLocked, which always reports true. The wrapper keeps no state
 * beyond the wrapped host. Setters such as setAuthor, setDirty, setErrorMessage and setAdmin
 * therefore change the wrapped host directly. Code given this wrapper sees the same document as
 * the wrapped host, but as locked.
 */
package app.annotate;

import java.awt.Color;
import java.awt.Component;

import annotate.api.Exporter;
import app.awt.Renderer2;
import app.document.DocumentConfig.BooleanOption;
import app.document.DocumentConfig.ColorOption;
import app.document.DocumentConfig.IntegerOption;
import app.document.DocumentConfig.StringOption;
import app.document.DocumentParameters;
import app.font.FontSpec;
import ji.font.api.FontContext;
import ji.font.api.FontService;
import app.image.ImageHandle;
import ji.v1event.CompletionListener;

public class AnnotationDelegate implements AnnotationHost {
	/**
	 * The host that all forwarded calls go to. It is assigned only in the constructor, and no
	 * method here replaces it.
	 */
	private AnnotationHost delegate;

	/**
	 * Stores the reference as given, with no null check. A null host is accepted here, but every
	 * forwarded call then throws NullPointerException, while isLocked still returns true.
	 */
	public AnnotationDelegate(AnnotationHost annotationHost) {
		this.delegate = annotationHost;
	}

	public String getAuthor() {
		return this.delegate.getAuthor();
	}

	public void setAuthor(String author) {
		this.delegate.setAuthor(author);
	}

	public boolean isShowing() {
		return this.delegate.isShowing();
	}

	public int getZoom() {
		return this.delegate.getZoom();
	}

	public boolean getBooleanParam(BooleanOption option) {
		return this.delegate.getBooleanParam(option);
	}

	public String lookupItem(StringOption option) {
		return this.delegate.lookupItem(option);
	}

	public Color getColorParam(ColorOption option) {
		return this.delegate.getColorParam(option);
	}

	public int lookupInt(IntegerOption option) {
		return this.delegate.lookupInt(option);
	}

	public void setDirty(boolean dirty) {
		this.delegate.setDirty(dirty);
	}

	public String getPath() {
		return this.delegate.getPath();
	}

	public Object getOwner() {
		return this.delegate.getOwner();
	}

	public boolean isReadOnly() {
		return this.delegate.isReadOnly();
	}

	public String getLocale() {
		return this.delegate.getLocale();
	}

	public boolean isRotated() {
		return this.delegate.isRotated();
	}

	public int getPageCount() {
		return this.delegate.getPageCount();
	}

	public String getFileName() {
		return this.delegate.getFileName();
	}

	public boolean isEncrypted() {
		return this.delegate.isEncrypted();
	}

	public String getUserName() {
		return this.delegate.getUserName();
	}

	/**
	 * The page argument is passed through as is, with no range check here, so out-of-range
	 * handling is whatever the wrapped host does.
	 */
	public ImageHandle getPageImage(int pageCount) {
		return this.delegate.getPageImage(pageCount);
	}

	public String getPageLabel(int pageId) {
		return this.delegate.getPageLabel(pageId);
	}

	public String getDocumentId() {
		return this.delegate.getDocumentId();
	}

	public CompletionListener getEventQueue() {
		return this.delegate.getEventQueue();
	}

	public boolean isPrinting() {
		return this.delegate.isPrinting();
	}

	public DocumentParameters getSettings() {
		return this.delegate.getSettings();
	}

	public boolean isSaved() {
		return this.delegate.isSaved();
	}

	public boolean isModified() {
		return this.delegate.isModified();
	}

	public int getPageRotation() {
		return this.delegate.getPageRotation();
	}

	public boolean isDisplayed() {
		return this.delegate.isDisplayed();
	}

	public Renderer2 getViewport() {
		return this.delegate.getViewport();
	}

	public boolean isSelectionActive() {
		return this.delegate.isSelectionActive();
	}

	public boolean isFocused() {
		return this.delegate.isFocused();
	}

	public Object getContext() {
		return this.delegate.getContext();
	}

	public FontService getFontManager() {
		return this.delegate.getFontManager();
	}

	public AnnotationFactory getAnnotationFactory() {
		return this.delegate.getAnnotationFactory();
	}

	/**
	 * The host argument is forwarded as given, not replaced by this wrapper. A created annotation
	 * only sees the locked view if the caller passes the wrapper itself as annotationHost.
	 */
	public Exporter createAnnotation(String name, AnnotationHost annotationHost) {
		return this.delegate.createAnnotation(name, annotationHost);
	}

	/**
	 * Any exception thrown by the wrapped host's addEntry propagates unchanged, since nothing here
	 * catches it.
	 */
	public void addEntry(String title, String text, Object parent, int position, String help, CompletionListener listeners, String logName) throws Exception {
		this.delegate.addEntry(title, text, parent, position, help, listeners, logName);
	}

	public void reportError(Exception e, String title, Object parent, int position, CompletionListener listeners, String logName) {
		this.delegate.reportError(e, title, parent, position, listeners, logName);
	}

	public boolean isSynchronized() {
		return this.delegate.isSynchronized();
	}

	public int getSequence() {
		return this.delegate.getSequence();
	}
	
	/**
	 * The context argument is forwarded untouched, so the font is loaded against whichever host
	 * the caller supplies, not necessarily this wrapper.
	 */
	public FontContext loadFont(AnnotationHost context, String name, FontSpec spec, boolean render, CompletionListener listener) {
		return this.delegate.loadFont(context, name, spec, render, listener);
	}

	public String getTag() {
		return this.delegate.getTag();
	}

	public boolean isAutoSave() {
		return this.delegate.isAutoSave();
	}

	public boolean isEnabled3() {
		return this.delegate.isEnabled3();
	}

	public boolean isLoaded() {
		return this.delegate.isLoaded();
	}

	public boolean isTrusted() {
		return this.delegate.isTrusted();
	}

	public boolean isPrintable() {
		return this.delegate.isPrintable();
	}

	public boolean isEditable() {
		return this.delegate.isEditable();
	}

	/**
	 * This is the only method that does not consult the wrapped host. The answer is true even when
	 * the wrapped host would report itself unlocked.
	 */
	public boolean isLocked() {
		return true;
	}

	public String getSourceId() {
		return this.delegate.getSourceId();
	}

	public boolean isServerFormat() {
		return this.delegate.isServerFormat();
	}

	public boolean isFileNet() {
		return this.delegate.isFileNet();
	}

	public void setErrorMessage(String message) {
		this.delegate.setErrorMessage(message);
	}

	public boolean isOrdinalNumbering() {
		return this.delegate.isOrdinalNumbering();
	}

	public boolean isTransparencySupported() {
		return this.delegate.isTransparencySupported();
	}

	public boolean isScaleText() {
		return this.delegate.isScaleText();
	}

	public boolean isRefreshRequired() {
		return this.delegate.isRefreshRequired();
	}

	/**
	 * The admin flag is set on the wrapped host, so the change is also visible to any other holder
	 * of that host.
	 */
	public void setAdmin(boolean admin) {
		this.delegate.setAdmin(admin);
	}

	public String getAnnotationDefaults() {
		return this.delegate.getAnnotationDefaults();
	}

	public String getDefaultsParameter() {
		return this.delegate.getDefaultsParameter();
	}

	public String getSecurityUrl() {
		return this.delegate.getSecurityUrl();
	}

	public int getSecurityModel() {
		return this.delegate.getSecurityModel();
	}

	public boolean isBurnConfigured() {
		return this.delegate.isBurnConfigured();
	}

	public boolean isBurnDefault() {
		return this.delegate.isBurnDefault();
	}

	public boolean isBurnAll() {
		return this.delegate.isBurnAll();
	}

	public boolean isBurnAllowed() {
		return this.delegate.isBurnAllowed();
	}

	public Component getParentComponent() {
		return this.delegate.getParentComponent();
	}
}
