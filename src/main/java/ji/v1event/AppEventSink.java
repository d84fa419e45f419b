package ji.v1event;

/**
 * Receives the viewer's AppEvents; the applet passes them on to the page and answers with a
 * status text.
 */
public interface AppEventSink {
	public String javaScriptUpdate (AppEvent event);
}
