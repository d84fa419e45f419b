package ji.parser.xml.type;

import ji.parser.xml.XmlNode;

/**
 * Implementor of a node with multiple children.
 *
 */
public abstract class jiMultiChildNode extends XmlNode {
    /**
     * Constructor for jiMultiChildNode.
     *
     * @param parent parent node of this node
     * @param tagName name of this node.
     */
    public jiMultiChildNode(XmlNode parent, String tagName) {
        super(parent, tagName);
    }

    /**
     * Constructor for jiMultiChildNode.
     * @param tagName
     */
    public jiMultiChildNode(String tagName) {
        super(tagName);
    }

    /**
     * Add a child node to this node, marking it as preserved.
     */
    @Override
    public synchronized void addChild(XmlNode child) {
        // Every child is preserved whatever its tag. The flag is set before super.addChild, so the
        // child is already marked when attached.
        child.setPreserved(true);
        super.addChild(child);
    }
}
