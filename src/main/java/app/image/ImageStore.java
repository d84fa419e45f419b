package app.image;

/**
 * The store of page images the document views share.
 */
public class ImageStore {
}
