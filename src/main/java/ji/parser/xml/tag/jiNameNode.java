/*
 * The name element, which jiParameter reads as the parameter type.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiXMLDataNode;

public class jiNameNode extends jiXMLDataNode {

    private static final long serialVersionUID = -7783512214790967548L;

    public jiNameNode() {
        super("name");
    }
}
