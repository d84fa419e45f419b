/*
 * Defines a node tagged "value" whose text resolves through jiTranslatableNode's attribute-based
 * translation lookup.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiValueNode extends jiTranslatableNode {
    private static final long serialVersionUID = -4529099359113998261L;

    /**
     * Constructor for jiValueNode.
     */
    public jiValueNode() {
        // The only constructor, so every instance carries this tag name.
        super("value");
    }
}
