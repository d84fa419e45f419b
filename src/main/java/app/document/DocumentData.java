package app.document;

/**
 * The data of the document a viewer has loaded. DocumentViewer.getDocumentData answers null while
 * no document is loaded.
 */
public interface DocumentData
{
}
