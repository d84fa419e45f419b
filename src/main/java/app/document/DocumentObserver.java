package app.document;

/**
 * Marker interface for classes that observe a document view
 */

public interface DocumentObserver {

}
