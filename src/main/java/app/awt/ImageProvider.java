package app.awt;

import java.awt.Image;

/**
 * Strategy set through ToggleHandler.setImageProvider to choose an image per target object.
 */
public interface ImageProvider {
	/**
	 * Returns an image to be used for holders
	 * with targetObject as the object of interest.
	 * @param	targetObject	target object
	 * 
	 * @return	image to use
	 */
	public Image getImage( Object targetObject );
}
