/*
 * The type element, kept as plain jiXMLDataNode data.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiTypeNode extends jiXMLDataNode {

    private static final long serialVersionUID = -3727719435178268994L;

    public jiTypeNode() {
        super("type");
    }
}
