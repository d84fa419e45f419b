/*
 * XML node for an input tag whose component children are built as jiLayoutComponent nodes.
 */
package ji.conversation.model;

import ji.parser.xml.type.jiMultiChildNode;

public class jiInputNode extends jiMultiChildNode {
	
	private static final Object[][] childTypes = {
		{ "component", new jiLayoutComponent().getClass() }
	};

	public jiInputNode() {
		super(null, "input");
		registerTagClasses(childTypes);
	}
	
}
