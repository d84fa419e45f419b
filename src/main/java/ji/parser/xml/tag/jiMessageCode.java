/*
 * The messageCode child of message and validation nodes, held as an integer node.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiIntegerNode;

public class jiMessageCode extends jiIntegerNode {

    private static final long serialVersionUID = 625694266473460436L;

    public jiMessageCode() {
        super("messageCode");
    }
}
