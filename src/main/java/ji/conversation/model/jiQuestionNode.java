/*
 * Definition of one question. The id attribute is the key that responses and page lookups use, and
 * the property, label and description children give text for a language.
 */
package ji.conversation.model;

import ji.conversation.Formatter;
import ji.parser.xml.XmlNode;
import ji.parser.xml.XmlNodes;
import ji.parser.xml.tag.jiDescriptionNode;
import ji.parser.xml.tag.jiLabelNode;
import ji.parser.xml.tag.jiPropertyNode;

public class jiQuestionNode extends XmlNode implements Formatter {
	private static final Object[][] childTypes = {
		{ "property", new jiPropertyNode().getClass() },
		{ "label", new jiLabelNode().getClass() },
		{ "description", new jiDescriptionNode().getClass() }
	};

	public jiQuestionNode() {
		super("question");
		registerTagClasses(childTypes);
	}
	
	/**
	 * Reads the encrypt attribute; jiQuestionResponse.setFormatter copies it into the response's
	 * encrypted flag.
	 */
	public boolean isStrict(){ return getBooleanAttribute("encrypt"); }
	public String getPattern(){ return getValue("id"); }
	public String encode(String lang){
		return XmlNodes.getNodeText(getChild("property"), lang);
	}
	public String decode(String lang){
		return XmlNodes.getNodeText(getChild("label"), lang);
	}
	public String quote(String lang){
		return XmlNodes.getNodeText(getChild("description"), lang);
	}
}
