package app.image;

import java.awt.Component;
import java.awt.Dimension;

import ji.v1base.BasePanel;
import ji.v1base.JiPanel;

/**
 * The inline image toolbar as a view places it: its component, the step that fills it with its
 * buttons and page box, and the layout of the toolbar strip beside the view's bottom bar.
 */
public interface ImageController {

	public Component getComponent();

	/**
	 * Creates the toolbar's buttons and page box.
	 */
	public void updateTitle();

	/**
	 * Places the toolbar, the bottom bar (fi), the left panel and the document panel in the strip
	 * at the bottom of a viewer of the given size.
	 *
	 * @return whether any bounds changed.
	 */
	public boolean place(int ph, int fipanelHeight, int fipanelWidth, JiPanel documentPanel, Component fi,
			BasePanel panelL, Dimension viewerSize);
}
