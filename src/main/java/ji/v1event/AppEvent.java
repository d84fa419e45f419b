package ji.v1event;

import java.util.EventObject;

/**
 * An event the viewer raises for the applet (AppEventSink.javaScriptUpdate). Type 49 is a link
 * event: its link type says what a linked viewer applies, with the int argument and the flag or
 * mask that came with it. The sink answers through the result code and result text.
 *
 * Every event has a text (the page handler's second argument and the server's description): the
 * text it is made with, or for a link event its link type and argument, "16,2" for page 2.
 */
public class AppEvent extends EventObject {

	private int type = 0;
	private int linkType = 0;
	private int name = 0;
	private boolean flag = false;
	private boolean[] property = null;

	private int value = 0;
	private String data = null;
	private boolean option = false;
	private boolean mode = false;
	private int count = 0;
	private int intArg = 0;
	private String stringArg = null;
	private String jsonArg = null;
	private String targetType = null;
	private char charKey = 0;
	private int x = 0;
	private int y = 0;
	private int z = 0;
	private int rotation = 0;
	private Object formObject = null;
	private boolean newWindow = false;

	private int resultCode = 0;
	private String result = null;

	public AppEvent (Object source, int type, int linkType) {
		super (source);
		this.type = type;
		this.linkType = linkType;
		this.stringArg = "" + linkType;
	}

	public AppEvent (Object source, int type, int linkType, int name) {
		this (source, type, linkType);
		this.name = name;
		this.stringArg = linkType + "," + name;
	}

	public AppEvent (Object source, int type, int linkType, boolean flag) {
		this (source, type, linkType);
		this.flag = flag;
		this.stringArg = linkType + "," + flag;
	}

	public AppEvent (Object source, int type, int linkType, int name, boolean flag) {
		this (source, type, linkType, name);
		this.flag = flag;
		this.stringArg = linkType + "," + name + "," + flag;
	}

	/**
	 * An event of type type with its text, and intArg as its int argument (the document of event
	 * 20).
	 */
	public AppEvent (Object source, int type, String text, int intArg) {
		super (source);
		this.type = type;
		this.stringArg = text;
		this.intArg = intArg;
	}

	/**
	 * A click on the page (event 7, a double click 8): the target clicked ("image" for the page), where on the page
	 * in the page's pixels, the zoom in percent (z), the page's rotation in degrees, the key held
	 * down (0 for none) and the document shown. Its text is "x,y".
	 */
	public AppEvent (Object source, int type, String targetType, int x, int y, int z, int rotation, char charKey, Object formObject) {
		super (source);
		this.type = type;
		this.targetType = targetType;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
		this.charKey = charKey;
		this.formObject = formObject;
		this.stringArg = x + "," + y;
	}

	public AppEvent (Object source, int type, int linkType, int name, boolean[] property) {
		this (source, type, linkType, name);
		this.property = property;
	}

	public final int getType () {
		return type;
	}

	public final int getLinkType () {
		return linkType;
	}

	/**
	 * The int argument of a link event, for example the rotation or page it applies.
	 */
	public final int getName () {
		return name;
	}

	public final boolean getFlag () {
		return flag;
	}

	public final boolean[] getProperty () {
		return property;
	}

	public final int getValue () {
		return value;
	}

	public final String getData () {
		return data;
	}

	public final boolean getOption () {
		return option;
	}

	public final boolean getMode () {
		return mode;
	}

	public final int getCount () {
		return count;
	}

	public final int getIntArg () {
		return intArg;
	}

	/**
	 * The event text handed to the page's handler and to the server event handler.
	 */
	public final String getStringArg () {
		return stringArg;
	}

	/**
	 * The event as JSON, {"id":49,"description":"16,2"}: the id and text the server gets.
	 */
	public final String getJsonArg () {
		if (jsonArg == null) {
			StringBuffer text = new StringBuffer ();
			String description = stringArg == null ? "" : stringArg;
			for (int i = 0; i < description.length (); i++) {
				char c = description.charAt (i);
				if (c == '"' || c == '\\') {
					text.append ('\\').append (c);
				} else if (c < ' ') {
					text.append ("\\u").append (Integer.toHexString (0x10000 | c).substring (1));
				} else {
					text.append (c);
				}
			}
			jsonArg = "{\"id\":" + type + ",\"description\":\"" + text + "\"}";
		}
		return jsonArg;
	}

	public final String getTargetType () {
		return targetType;
	}

	public final char getCharKey () {
		return charKey;
	}

	public final int getX () {
		return x;
	}

	public final int getY () {
		return y;
	}

	public final int getZ () {
		return z;
	}

	public final int getRotation () {
		return rotation;
	}

	public final Object getFormObject () {
		return formObject;
	}

	public final boolean isNewWindow () {
		return newWindow;
	}

	public final void setResultCode (int resultCode) {
		this.resultCode = resultCode;
	}

	public final void setResult (String result) {
		this.result = result;
	}
}
