package app.image;

/**
 * A region of a page image that a view shows (setImage, showRegion).
 */
public class ImageRegion {
}
