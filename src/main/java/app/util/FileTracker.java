package app.util;

/**
 * Type of the view's file tracker slot (DocumentView's fileTracker field). The slot is only
 * declared and set to null, so the type has no members.
 */
public class FileTracker {
}
