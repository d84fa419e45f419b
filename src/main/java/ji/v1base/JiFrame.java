package ji.v1base;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;

/**
 * A top-level window whose content goes in a content area that fills the window inside its
 * frame.
 */
public class JiFrame extends Frame {

	private final Panel contentArea = new Panel();

	public JiFrame(String title) {
		super(title);
		setLayout(new BorderLayout());
		add(contentArea, BorderLayout.CENTER);
	}

	/**
	 * The container the window's content is added to.
	 */
	public Container getContentArea() {
		return contentArea;
	}
}
