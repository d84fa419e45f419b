/*
 * The userid element, kept as plain jiXMLDataNode data.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiUserIdNode extends jiXMLDataNode {

    private static final long serialVersionUID = -3543109836370087106L;

    public jiUserIdNode() {
        super("userid");
    }

}
