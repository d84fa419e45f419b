/*
 * One page of a conversation: a questionGroup node with a title, its questions and its summaries.
 * The questions take part in selection and are indexed through the groupIndex attribute.
 */
package ji.conversation.model;

import java.util.List;

import ji.conversation.Formatter;
import ji.conversation.Page;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNodes;
import ji.parser.xml.tag.jiTitleNode;
import ji.parser.xml.type.jiSelectiveMultiChildNode;

public class jiQuestionGroupNode extends jiSelectiveMultiChildNode implements Page {
	private static final Object[][] childTypes = {
		{ "title", new jiTitleNode().getClass() },
		{ "question", new jiQuestionNode().getClass() },
		{ "summary", new jiSummaryNode().getClass() }
	};

	public jiQuestionGroupNode() {
		super("questionGroup");
		// Only question children count as selection participants; title and summary are left out.
		super.selectionParticipants.add("question");
		registerTagClasses(childTypes);
		visible = true;
		indexAttribute = "groupIndex";
	}
	
	/**
	 * Returns the text of the title child for the given name.
	 */
	public String getProperty(String name){
		return XmlNodes.getNodeText(getChild("title"), name);
	}
	
	public List getSections(){ return getChildrenNamed("question"); }
	public List getChildren(){ return getChildrenNamed("summary"); }
	/**
	 * Matches the question's id attribute, the same value jiQuestionNode.getPattern returns, so
	 * getFormatter(q.getPattern()) finds q.
	 */
	public Formatter getFormatter(String name){ 
		return (Formatter)findNode(
				new PathStep
						("question","id", 
						name)
		);
	}
	public int getCount(){ return getSize(); }

}
