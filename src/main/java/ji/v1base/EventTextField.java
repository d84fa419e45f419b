/*
 * AWT text field that serves as an OptionSource by holding one Controller, set with setOption and
 * read with getOption. It also stores a label given at construction and a hint, and reports two
 * flags through isActive and isReady.
 */
package ji.v1base;

import java.awt.TextField;

import ji.v1event.Controller;
import ji.v1event.OptionSource;

public class EventTextField extends TextField implements OptionSource {
	Controller eventListener;
	public boolean isActive() { return hintSuppressed;}
	public boolean isReady() { return enabled;}
	public void setHint(String hint) {this.hint = hint;}
	public String getLabel2() {return hint;}
	/**
	 * Overridden with an empty body, so calling transferFocus on this field does not move focus
	 * anywhere.
	 */
	public void transferFocus() { }
	private boolean enabled = true;
	private boolean hintSuppressed = false;
	private String hint = null;
	private String label = null;
	
	public EventTextField(String labelText, String text) {
		super(text);
		this.label = labelText;
	}

	public EventTextField(String labelText, String text, int columns) {
		super(text, columns);
		label = labelText;
	}

	public EventTextField(String labelText, int columns) {
		super(columns);
		label = labelText;
	}

	public EventTextField(String labelText) {
		super();
		this.label = labelText;
	}
	
	public void setEchoChar(char b) {
		super.setEchoChar(b);
	}
	
	/**
	 * Returns the Controller last passed to setOption, or null if setOption was never called.
	 */
	public Controller getOption() {
		return eventListener;
	}

	public void setOption(Controller a_EventListener) {
		eventListener = a_EventListener;
	}

}
