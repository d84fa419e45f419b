/*
 * Abstract base for translatable layout nodes that passes the tag name up unchanged.
 */
package ji.conversation.model;

import ji.parser.xml.type.jiTranslatableNode;

public abstract class jiUINode extends jiTranslatableNode {
	public jiUINode(String type){ super(type); }
}
