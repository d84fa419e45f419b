package ji.parser.xml.type;

/**
 * Implementor of a node with encrypted data.
 *
 */
public abstract class jiEncryptedNode extends jiXMLDataNode {
    /**
     * Constructor for jiEncryptedNode.
     * @param tagName
     */
    public jiEncryptedNode(String tagName) {
        super(tagName);
        // Calls the superclass directly because the override below ignores every call, including
        // ones from an "encrypt" attribute.
        super.setVisible2(true);
    }

    @Override
    public void setVisible2(boolean encrypt) {
        // ignore the parameter.  value MUST be encrypted.
    }
}
