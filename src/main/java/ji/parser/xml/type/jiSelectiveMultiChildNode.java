package ji.parser.xml.type;

import java.util.HashSet;

import ji.parser.xml.XmlNode;

/**
 * Implementor of a node with multiple children but which only "preserves" the ones listed
 * in the selectionParticipants variable.
 *
 */
public abstract class jiSelectiveMultiChildNode extends XmlNode {
    /**
     * List of names of the children that we will preserve.
     */
    protected HashSet selectionParticipants = new HashSet();

    /**
     * Constructor for jiSelectiveMultiChildNode.
     *
     * @param parent parent node of this node
     * @param tagName name of this node.
     */
    public jiSelectiveMultiChildNode(XmlNode parent, String tagName) {
        super(parent, tagName);
    }

    /**
     * Constructor for jiSelectiveMultiChildNode.
     * @param tagName
     */
    public jiSelectiveMultiChildNode(String tagName) {
        this(null, tagName);
    }

    /**
     * Add a child node to this node, marking it as preserved if its tag
     * name is one of the selected tags.
     */
    @Override
    public synchronized void addChild(XmlNode child) {
        // Exact tag-name match against selectionParticipants, which subclasses fill. While it is empty no
        // child is preserved. Unselected children are still added, just not marked.
        if (selectionParticipants.contains(child.getTagName())) {
            child.setPreserved(true);
        }
        super.addChild(child);
    }
}
