/*
 * Event describing a clipboard request by integer type, with optional text; toString names type 1
 * as copying text to the clipboard and type 2 as getting text from it.
 */
package ji.v1event;

import java.util.EventObject;

public class ClipEvent extends EventObject {
	private int type = 0;

	@Override
	public String toString () {
		if (text == null)
			return "jiClipEvent(" + describeType (type) + "/" + ", " + this.getSource () + ")";
		return "jiClipEvent(" + describeType (type) + "/" + text + ", " + this.getSource () + ")";
	}
	private String describeType (int type) {
		switch (type) {
			case 1: return "COPY_TEXT_TO_CLIPBOARD";
			case 2: return "GET_TEXT_FROM_CLIPBOARD";
		}
		// Any other type, including the default 0, is described as Unknown.
		return "Unknown";
	}

	private String text = null;
	private boolean consumed = false;

	public ClipEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public ClipEvent(Object source, int type, String text) {
		super(source);
		this.type = type;
		this.text = text;
	}
	
	public int getType() {
		return type;
	}
	public String getText() {
		return text;
	}

	public boolean isConsumed() {
		return consumed;
	}

}
