/*
 * The root node of a conversation document, which Conversation.makeRoot creates without a parent.
 * It maps title, questionGroup, responseConstraints, questionConstraints and conversationLayout
 * children to their node classes.
 */
package ji.conversation.model;

import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiTitleNode;
import ji.parser.xml.type.jiSelectiveMultiChildNode;

public class jiConversationNode extends jiSelectiveMultiChildNode
{
    private static final Object[][] childTypes = {
        {"title", new jiTitleNode ().getClass ()},
        {"questionGroup", new jiQuestionGroupNode ().getClass ()},
        {"responseConstraints", new jiResponseConstraintsNode ().getClass ()},
        {"questionConstraints", new jiQuestionConstraintsNode ().getClass ()},
        {"conversationLayout", new jiConversationLayout ().getClass ()}
    };

    public jiConversationNode (XmlNode parent)
    {
        super (parent, "conversation");
        
        // Every registered child type except title is added as a selection participant.
        selectionParticipants.add ("questionGroup");
        selectionParticipants.add ("responseConstraints");
        selectionParticipants.add ("questionConstraints");
        selectionParticipants.add ("conversationLayout");
        registerTagClasses (childTypes);
    }

}
