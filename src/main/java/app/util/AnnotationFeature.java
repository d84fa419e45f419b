package app.util;

/**
 * Whether the annotation feature may be used for a document.
 */
public class AnnotationFeature {

    /**
     * True when annotations are allowed for the named document; the answer is the environment's
     * annotation allowance, licence included.
     */
    public static boolean isEnabled(String documentName) {
        return Environment.isAnnotationsAllowed(documentName);
    }
}
