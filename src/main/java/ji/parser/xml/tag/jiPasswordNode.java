/*
 * The userPassword element, stored through jiEncryptedNode.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiEncryptedNode;

public class jiPasswordNode extends jiEncryptedNode {

    private static final long serialVersionUID = 4620936511846462643L;

    public jiPasswordNode() {
        super("userPassword");
    }

}
