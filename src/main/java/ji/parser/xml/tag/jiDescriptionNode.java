/*
 * The description element, handled as a translatable node for parameters and validations.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiDescriptionNode extends jiTranslatableNode {

    private static final long serialVersionUID = 2546613006543544724L;

    public jiDescriptionNode() {
        super("description");
    }
}
