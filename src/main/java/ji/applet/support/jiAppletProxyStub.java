/*
 * Each forwarding method checks the parent reference first, so after release, calls return null,
 * false or an empty string rather than dereferencing null. The installed flag is separate from
 * that reference: ping sets it, and nothing shown clears it.
 */
package ji.applet.support;

import app.applet.jiApplet;

/**
 * Stub that forwards calls to its parent applet until its resources are released.
 */
public class jiAppletProxyStub {

	private jiApplet parent;	
	private boolean installed = false ;
	
	public jiAppletProxyStub(jiApplet applet) {
		parent = applet;
	}

	public void traceJavaScript(String js) {
		if (parent != null) parent.traceJavaScript(js);
	}

	public String getInstanceId() { return parent != null ? parent.getInstanceId() : null; }

	/**
	 * No method here sets the parent again, so every later forwarding call takes its fallback
	 * branch.
	 */
	public void releaseResources() {
		parent = null;
	}
	
	public void ping()
	{
		installed = true ;
	}
	
	public boolean installed()
	{
		return installed ;
	}
	
	public boolean isAppletShuttingDown() {
		return parent != null ? parent.isAppletShuttingDown() : false;
	}

    public String onBeforeUnload(String url) {
    	return parent != null ? parent.onBeforeUnload(url) : "";
    }

    public String onBeforeUnloadResponse(boolean ok) {
    	return parent != null ? parent.onBeforeUnloadResponse(ok) : "";
    }
}
