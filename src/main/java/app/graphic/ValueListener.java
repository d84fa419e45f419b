/*
 * Callback that receives a numeric level and a text label.
 */
package app.graphic;

public interface ValueListener
{
	public void setLevel(int n);
	
	public void setLabel(String text);
}
