/*
 * The value element, stored through jiEncryptedNode.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiEncryptedNode;

public class jiEncValue extends jiEncryptedNode {

    public jiEncValue() {
        super("value");
    }

}
