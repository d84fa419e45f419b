/*
 * Styles container that indexes each style child by its name attribute as it is added, so
 * getLookup can find it by name.
 */
package ji.conversation.model;

import java.util.HashMap;

import ji.conversation.Bundle;
import ji.conversation.Lookup;
import ji.parser.xml.XmlNode;
import ji.parser.xml.type.jiMultiChildNode;

public class jiStylesNode extends jiMultiChildNode implements Bundle {
	private HashMap stylesByName;
	private static final Object[][] childTypes = {
		{ "style", new jiStyleNode().getClass() }
	};

	public jiStylesNode() {
		super("styles");
		registerTagClasses(childTypes);
		stylesByName = new HashMap();
	}
	
	@Override
	public synchronized void addChild(XmlNode child) {
		super.addChild(child);
		// Keyed by name at add time; a later style with the same name replaces the earlier one in
		// the map.
		stylesByName.put(child.getValue("name"), child);
	}

	/**
	 * Null when no style has that name or the style has no layoutConstraints child.
	 */
	public Lookup getLookup(String name) {
		Lookup style = null;
		XmlNode node = (XmlNode) stylesByName.get(name);
		if (node != null) {
			style = (Lookup) node.getChild("layoutConstraints");
		}
		return style;
	}
}
