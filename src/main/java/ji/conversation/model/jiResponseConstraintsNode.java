/*
 * Container for responseConstraints whose constraint children receive this node's questionId as
 * they are added.
 */
package ji.conversation.model;

import ji.parser.xml.XmlNode;
import ji.parser.xml.type.jiMultiChildNode;

public class jiResponseConstraintsNode extends jiMultiChildNode {
	private static final Object[][] childTypes = {
		{ "constraint", new jiResponseConstraintNode().getClass() }
	};
	
	public jiResponseConstraintsNode() {
		super("responseConstraints");
		registerTagClasses(childTypes);
	}
	
	@Override
	public synchronized void addChild(XmlNode child) {
		super.addChild(child);
		// The id is copied at add time, so later changes to this node's questionId do not reach
		// children already added.
		child.putAttribute("questionId", getValue("questionId"));
	}
}
