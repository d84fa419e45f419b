package ji.v1event;

import java.util.EventObject;

/**
 * An event the viewer raises for the applet (AppEventSink.javaScriptUpdate). Type 49 is a link
 * event: its link type says what a linked viewer applies, with the int argument and the flag or
 * mask that came with it. The sink answers through the result code and result text.
 *
 * Only the link constructors exist so far; the other values keep their defaults until a
 * constructor that carries them is added.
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
		this (source, type, linkType, 0, false, null);
	}

	public AppEvent (Object source, int type, int linkType, int name) {
		this (source, type, linkType, name, false, null);
	}

	public AppEvent (Object source, int type, int linkType, boolean flag) {
		this (source, type, linkType, 0, flag, null);
	}

	public AppEvent (Object source, int type, int linkType, int name, boolean flag) {
		this (source, type, linkType, name, flag, null);
	}

	public AppEvent (Object source, int type, int linkType, int name, boolean[] property) {
		this (source, type, linkType, name, false, property);
	}

	private AppEvent (Object source, int type, int linkType, int name, boolean flag, boolean[] property) {
		super (source);
		this.type = type;
		this.linkType = linkType;
		this.name = name;
		this.flag = flag;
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

	public final String getJsonArg () {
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
