/*
 * The label element, handled as a translatable node.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiLabelNode extends jiTranslatableNode {

    public jiLabelNode() {
        super("label");
    }
}
