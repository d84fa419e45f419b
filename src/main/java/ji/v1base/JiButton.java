package ji.v1base;

import java.awt.Button;

/**
 * A push button of the viewer's dialogs. The owner is the name of the view or dialog that shows
 * it.
 */
public class JiButton extends Button {

	private final String owner;

	public JiButton(String owner, String label) {
		super(label);
		this.owner = owner;
	}
}
