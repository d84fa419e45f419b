/*
 * Holds one typed list entry with its children, label, level and weight, and stamps it with a
 * serial number in creation order.
 */
package app.util;

import java.util.Vector;
import version.res.Messages;

public class ListEntry {

	public int type = 0;
	public Vector children = null;
	public long t_serial = -1;
	private String t_label = null;
	public int t_level = -1;
	public double t_weight = 0.0;
	public boolean t_flagged = false;
	public int t_rank = -1;
	
	private static long s_serial = 0L;
	
	public ListEntry(int type, Vector children, String label, int level, double weight) {
		this.type = type;
		this.children = children;
		t_label = label;
		t_level = level;
		t_weight = weight;
		// Serials come from one class-wide counter that starts at 0, so the first entry gets 0 and
		// the next gets 1.
		t_serial = s_serial++;
	}
	
	public final String formatMessage(String label) {
		return Messages.format(1325, label, new Object[] {type + "", t_label});
	}
	
}
