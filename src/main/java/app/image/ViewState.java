package app.image;

/**
 * The view of a page as it was saved with an annotation: zoom mode and zoom, scale, rotation and
 * scroll position. Restoring it sets each on the viewer.
 */
public class ViewState {

	public int zoomMode = 0;
	public int zoom = 0;
	public double scale = 1.0;
	public int rotation = 0;
	public int scrollX = 0;
	public int scrollY = 0;
}
