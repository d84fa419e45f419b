/*
 * AWT text area subclass whose constructors pass their arguments unchanged to the matching
 * TextArea constructors.
 */
package ji.v1base;

public class BasicTextArea extends java.awt.TextArea {
	public BasicTextArea() {
	}

	public BasicTextArea(java.lang.String text, int rows, int columns, int scrollbars) {
		super(text, rows, columns, scrollbars);
	}

	public BasicTextArea(java.lang.String text) {
		super(text);
	}
}
