/*
 * Contract for a holder of a collection of items that also reports a value and a readiness state
 * and can be reset.
 */
package app.awt;

import java.util.Vector;

public interface ComponentHolder {
 
	public Vector getItems();
		
	public int count();
	
	public Object getValue();
	
	public boolean isReady();
	
	public void reset();
}
