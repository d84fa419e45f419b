/*
 * Holds message children told apart by their type attribute and serves them as Translator text.
 * translate formats the child typed label and escape the child typed message, both through
 * getMessageWithParentId; each returns null when no such child exists.
 */
package ji.parser.xml.tag;

import ji.conversation.Translator;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;

public class jiMessageData extends XmlNode implements Translator {

    private static final Object[][] childTypes = { { "message",
            new jiMessageNode().getClass() }, };

    public jiMessageData() {
        super("messageData");
        registerTagClasses(childTypes);
        this.visible = true;
        setPreserved(true);
    }

    public jiMessageNode getLabelNode() {
        // The step is an attribute test, message[@type=label], because the three-argument PathStep
        // constructor sets kind 1.
        return (jiMessageNode) findNode(new PathStep("message", "type",
                jiMessageNode.TYPE_LABEL));
    }

    public jiMessageNode getMessageNode() {
        return (jiMessageNode) findNode(new PathStep("message", "type",
                jiMessageNode.TYPE_MESSAGE));
    }

    public String translate(String parentId) {
        jiMessageNode node = getLabelNode();

        if (node != null) {
            return node.getMessageWithParentId(parentId);
        }

        return null;
    }

    @Override
    public String escape(String parentId) {
        jiMessageNode node = getMessageNode();

        if (node != null) {
            return node.getMessageWithParentId(parentId);
        }

        return null;
    }
}
