package app.image;

/**
 * The image of an annotation page as the annotation host gives it.
 */
public interface ImageHandle {

	/**
	 * @return the resolution of the page image in dots per inch.
	 */
	public double getResolution();
}
