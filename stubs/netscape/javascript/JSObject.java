/*
 * Stand-in for the browser side of the JavaScript bridge: netscape.javascript.JSObject as the old
 * browser plug-in supplied it, with the static getWindow(Applet) that the module jdk.jsobject of
 * JDK 17 lacks. It replaces that module's class (the build leaves the module out with
 * --limit-modules java.se). No browser runs here, so getWindow answers as the plug-in did for an
 * applet without a page: it throws JSException, and the callers take their no-browser path.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	protected JSObject() {
	}

	public abstract Object call(String methodName, Object... args) throws JSException;

	public abstract Object eval(String s) throws JSException;

	public abstract Object getMember(String name) throws JSException;

	public abstract void setMember(String name, Object value) throws JSException;

	/**
	 * Returns the window of the page that holds the applet. With no browser there is no page, so
	 * this always throws.
	 */
	public static JSObject getWindow(Applet applet) throws JSException {
		throw new JSException("No browser window holds " + (applet == null ? "the applet" : applet.getClass().getName()));
	}
}
