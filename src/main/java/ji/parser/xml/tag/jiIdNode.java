/*
 * The id element, kept as plain jiXMLDataNode data.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiIdNode extends jiXMLDataNode {

    private static final long serialVersionUID = -1324891500137307606L;

    public jiIdNode() {
        super("id");
    }
}
