/*
 * The title element, handled as a translatable node.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiTitleNode extends jiTranslatableNode {

    private static final long serialVersionUID = 2203427061825474347L;

    public jiTitleNode() {
        super("title");
    }

}
