/*
 * Container for questionConstraints, whose constraint children are built as
 * jiQuestionConstraintNode filters.
 */
package ji.conversation.model;

import ji.conversation.Sentinel;
import ji.parser.xml.type.jiMultiChildNode;

public class jiQuestionConstraintsNode extends jiMultiChildNode implements Sentinel {
	private static final Object[][] childTypes = {
		{ "constraint", new jiQuestionConstraintNode().getClass() }
	};

	public jiQuestionConstraintsNode() {
		super("questionConstraints");
		registerTagClasses(childTypes);
	}
}
