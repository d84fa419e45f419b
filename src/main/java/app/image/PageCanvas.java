package app.image;

/**
 * The canvas a page is drawn on; the viewers keep one per page (getPageCanvas, setPageCanvases).
 */
public class PageCanvas {
}
