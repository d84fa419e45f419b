/*
 * A style node whose layoutConstraints child holds the style's settings.
 */
package ji.conversation.model;

import ji.parser.xml.XmlNode;

public class jiStyleNode extends XmlNode {
	private static final Object[][] childTypes = {
		{ "layoutConstraints", new jiLayoutConstraints().getClass() }
	};

	public jiStyleNode() {
		super(null, "style");
		registerTagClasses(childTypes);
	}
}
