/*
 * The default element, stored as plain data through jiXMLDataNode.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiDefaultNode extends jiXMLDataNode {

    private static final long serialVersionUID = -8546057055761468060L;

    public jiDefaultNode() {
        super("default");
    }
}
