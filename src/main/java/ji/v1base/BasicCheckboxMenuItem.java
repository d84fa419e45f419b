/*
 * AWT checkbox menu item whose only constructor passes its label to CheckboxMenuItem.
 */
package ji.v1base;

public class BasicCheckboxMenuItem extends java.awt.CheckboxMenuItem {
	public BasicCheckboxMenuItem(String a_Name) {
		super(a_Name);
	}
}
