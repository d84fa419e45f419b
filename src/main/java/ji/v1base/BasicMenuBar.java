/*
 * Plain AWT menu bar subclass that adds only an empty constructor.
 */
package ji.v1base;

public class BasicMenuBar extends java.awt.MenuBar {
	public BasicMenuBar() {
	}
}
