/*
 * Callback contract with one no-argument method for approval and one for cancellation.
 */
package app.graphic;

public interface ChooserListener {
	public void onApprove();
	public void onCancel();
} // interface
