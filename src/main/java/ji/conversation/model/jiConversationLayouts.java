/*
 * A container node tagged conversationLayouts whose children are parsed as jiConversationLayout
 * nodes.
 */
package ji.conversation.model;

import ji.parser.xml.type.jiMultiChildNode;

public class jiConversationLayouts extends jiMultiChildNode
{
	private static final Object[][] childTypes = {
		{"conversationLayout", new jiConversationLayout ().getClass ()}
	};
	
	public jiConversationLayouts ()
	{
		super ("conversationLayouts");
		
		registerTagClasses (childTypes);
	}
}
