package ji.v1event;

/**
 * A control that holds a Controller option and tells whether it is active and ready for focus.
 */
public interface OptionSource {
	public Controller getOption ();
	public void setOption (Controller option);
	public boolean isActive ();
	public boolean isReady ();
	public String getLabel2 ();
	public void transferFocus ();
}
