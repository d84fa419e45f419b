package ji.parser.xml;

/**
 * Thrown when a document holds a tag that its parent node does not accept.
 */
public class MalformedNodeException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public MalformedNodeException(String message) {
        super(message);
    }
}
