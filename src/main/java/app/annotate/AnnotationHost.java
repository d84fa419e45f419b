package app.annotate;

import java.awt.Color;
import java.awt.Component;

import annotate.api.Exporter;
import app.awt.Renderer2;
import app.document.DocumentConfig;
import app.document.DocumentParameters;
import app.font.FontSpec;
import ji.font.api.FontContext;
import ji.font.api.FontService;
import app.image.ImageHandle;
import ji.v1event.CompletionListener;

/**
 * Exposes document features necessary to annotate a document
 * without creating an artificial dependency on the actual
 * document.
 */
public interface AnnotationHost 
{	
 
	/**
	 * computeSize treats a null image as resolution 200.
	 */
	ImageHandle getPageImage(int index);
	String getLocale();
	String getDocumentId();
    DocumentParameters getSettings();
	boolean isReadOnly();
	String getPath();
	boolean isEncrypted();
	CompletionListener getEventQueue();
	String getAuthor();
	void setAuthor(String author);
	Object getContext();
    Object getOwner();
    /**
     * AnnotationFactory passes this value, the document id and getZoom() into every
     * Annotation.create.
     */
    int getPageCount();
    int getPageRotation();
    String getPageLabel(int index);
    boolean isSelectionActive();
    FontService getFontManager();
    String getFileName();
    boolean isDisplayed();    
    boolean isPrinting();
    Renderer2 getViewport();
    AnnotationFactory getAnnotationFactory();
    Exporter createAnnotation(String name,AnnotationHost aHost);
    /**
     * Callers must handle the checked Exception this may throw.
     */
    void addEntry(String title,String text,Object parent,
        int position,String help,CompletionListener listener,
        String logName) throws Exception;
    void reportError(Exception ex, String title, Object parent, int position,
        CompletionListener listener, String logName);
    boolean isSynchronized();
    boolean isSaved();
    boolean isModified();
    int getSequence();
    FontContext loadFont(AnnotationHost annotationHost, String name, FontSpec spec,
                          boolean render, CompletionListener onFontLoaded);
    boolean isLoaded();
    String getUserName();
    boolean isFocused();
    boolean isEditable();
    boolean isAutoSave();
    boolean isLocked();
    String getTag();
    boolean isRotated();
    boolean isPrintable();
    boolean isEnabled3();
    /**
     * computeSize reads the auto-scale line width option through this.
     */
    boolean getBooleanParam(DocumentConfig.BooleanOption aOption);
    String lookupItem(DocumentConfig.StringOption aOption);
    Color getColorParam(DocumentConfig.ColorOption aOption);
    /**
     * computeSize reads the base annotation line width through this.
     */
    int lookupInt(DocumentConfig.IntegerOption aOption);
    boolean isTrusted();
    void setDirty(boolean dirty);
    boolean isShowing();
    int getZoom();
    /**
     * The document name under which options are read and the log is written.
     */
    String getSourceId();
    /**
     * True when annotation data comes in the document server's format.
     */
    boolean isServerFormat();
    /**
     * True when the document comes from the document-management server.
     */
    boolean isFileNet();
    /**
     * The last annotation error, or null to clear it.
     */
    void setErrorMessage(String message);
    boolean isOrdinalNumbering();
    boolean isTransparencySupported();
    boolean isScaleText();
    /**
     * True when a parsed annotation list is refreshed after its annotations are added.
     */
    boolean isRefreshRequired();
    void setAdmin(boolean admin);
    /**
     * The annotationDefaults text, "type{name=value;...}type{...}", or null.
     */
    String getAnnotationDefaults();
    /**
     * The annotationDefaults parameter as given to the viewer, or null when none was given.
     */
    String getDefaultsParameter();
    String getSecurityUrl();
    int getSecurityModel();
    boolean isBurnConfigured();
    boolean isBurnDefault();
    boolean isBurnAll();
    boolean isBurnAllowed();
    /**
     * The component dialogs and font loading attach to.
     */
    Component getParentComponent();
}
