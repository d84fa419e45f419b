/*
 * Layout tree node for a component tag that may nest blocks, inputs, further components and a
 * layoutConstraints child. It exposes its nested components, its questionId and its constraint
 * attributes.
 */
package ji.conversation.model;

import java.util.Collection;
import java.util.Map;

import ji.conversation.Resource;

public class jiLayoutComponent extends jiUINode implements Resource {
	private static final Object[][] childTypes = {
		{ "block", new jiBlockNode().getClass() },
		{ "input", new jiInputNode().getClass() },
		{ "component", new jiLayoutComponent().getClass() },
		{ "layoutConstraints", new jiLayoutConstraints().getClass() }
	};

	public jiLayoutComponent(){
		super("component");
		registerTagClasses(childTypes);
		setPreserved(true);
	}

	/**
	 * Only direct component children are returned, not deeper descendants.
	 */
	public Collection getItems(){ return getChildrenNamed("component"); }
	public String getSummary(){ return getValue("questionId"); }
	/**
	 * Returns the attributes of the layoutConstraints child as a map.
	 */
	public Map getProperties(){ return getChildAttributes("layoutConstraints"); }
	public String getMessage(String key){ return getTranslatedValue(key); }
	public String resolveName(String key){ return resolveText(key); }
}
