/*
 * Event object holding a label and a percent, both supplied with the source at construction; its
 * text form shows both values.
 */
package ji.v1event;

import java.util.EventObject;

import app.util.GeneralUtil;

public class BurnerEvent extends EventObject {
	
	String label = "";
	int percent = 0;
	
	/**
	 * No range check is made on percent, so any int is stored as given.
	 */
	public BurnerEvent (Object source, String label, int percent) {
		super (source);
		this.label = label;
		this.percent = percent;
	}

	public final String getLabel () {
		return label;
	}

	public final int getPercent () {
		return percent;
	}

	@Override
	public final String toString () {
		String desc = label;
		// The label is left out of the text whenever GeneralUtil.isEmpty accepts it.
		if (GeneralUtil.isEmpty (desc))
			desc = "";
		return "jiBurnerEvent(\"" + desc + "\"/percent=" +	percent + ")";
	}

}
