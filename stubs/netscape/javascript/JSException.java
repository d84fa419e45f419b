/*
 * Stand-in for the browser side of the JavaScript bridge: netscape.javascript.JSException, the
 * error the old browser plug-in threw from JSObject. It replaces the class of the module
 * jdk.jsobject, which the build leaves out (--limit-modules java.se) so that the JSObject
 * stand-in beside it is found.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

	public JSException() {
		super();
	}

	public JSException(String message) {
		super(message);
	}
}
