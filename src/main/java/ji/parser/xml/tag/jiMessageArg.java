/*
 * The messageArg element, a base64 data node marked preserved from construction.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiBase64DataNode;

public class jiMessageArg extends jiBase64DataNode {

    private static final long serialVersionUID = -4158133849442844207L;

    public jiMessageArg() {
        super("messageArg");
        setPreserved(true);
    }
}
