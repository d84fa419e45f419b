/*
 * The property element, handled as a translatable node.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiPropertyNode extends jiTranslatableNode {

    public jiPropertyNode() {
        super("property");
    }

}
