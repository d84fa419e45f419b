/*
 * AWT menu item subclass whose only constructor passes its label to MenuItem.
 */
package ji.v1base;

public class BasicMenuItem extends java.awt.MenuItem {
	public BasicMenuItem(String a_Label) {
		super(a_Label);
	}
}
