/*
 * The mimetype element, kept as plain jiXMLDataNode data.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiMimeTypeNode extends jiXMLDataNode {

    private static final long serialVersionUID = 2318556329457411255L;

    public jiMimeTypeNode() {
        super("mimetype");
    }
}
