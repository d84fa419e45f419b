package ji.parser.xml.type;

/**
 * Implementor of integer XMLNode
 *
 */
public abstract class jiIntegerNode extends jiXMLDataNode {
    /**
     * Constructor for jiIntegerNode.
     * @param tagName
     */
    public jiIntegerNode(String tagName) {
        super(tagName);
    }

    /**
     * Set the value as an integer.
     */
    public void setIntValue(int value) {
        // Stores decimal text, e.g. -42 as "-42", through jiXMLDataNode.setValue, so encryption
        // applies.
        super.setValue(Integer.toString(value));
    }
}
