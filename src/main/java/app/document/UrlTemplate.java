package app.document;

/**
 * The pattern of a URL the viewer builds for a document (ImageViewer.createUrl).
 */
public class UrlTemplate {
}
