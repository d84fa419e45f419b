package app.document;

/**
 * Marker interface for document handlers
 */

public interface DocumentHandler {

}
