package ji.parser.xml.type;

/**
 * Adds nothing beyond the tag name; value handling, including encryption, is jiXMLDataNode's.
 */
public abstract class jiBooleanNode extends jiXMLDataNode {
    /**
     * Constructor for jiBooleanNode.
     * @param tagName
     */
    public jiBooleanNode(String tagName) {
        super(tagName);
    }
}
