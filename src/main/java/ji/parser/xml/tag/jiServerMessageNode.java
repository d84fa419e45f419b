/*
 * The servermessage element, which jiMessageNode returns as its log message.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiServerMessageNode extends jiXMLDataNode {

    private static final long serialVersionUID = 3548614064551005331L;

    public jiServerMessageNode() {
        super("servermessage");
    }

}
