/*
 * Applet that returns itself as its content pane and reports isSwing as false.
 */
package ji.v1base;

import java.applet.Applet;
import java.awt.Container;

public class jiAppletContainer extends Applet {

	public Container getContentPane() {
		return this;
	}

	protected boolean isSwing() {
		return false;
	}

}
