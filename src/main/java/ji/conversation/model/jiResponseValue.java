/*
 * One value within a question response: a responseValue node with a value child, an optional
 * message child and a valid flag. The text is stored through setFlag, possibly encrypted, and read
 * back through getValue2; message data sets display lines and option arguments.
 */
package ji.conversation.model;

import ji.conversation.Field2;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiMessageCode;
import ji.parser.xml.tag.jiMessageNode;
import ji.parser.xml.tag.jiValueNode;
import ji.parser.xml.type.jiTranslatableNode;
import app.util.GeneralUtil;

public class jiResponseValue extends jiTranslatableNode implements Field2 {
	
	private static final Object[][] childTypes = {
		{ "value", new jiValueNode().getClass() },
		{ "message", new jiMessageNode().getClass() }
	}; 
	
	public jiResponseValue() {
		super("responseValue");
		registerTagClasses(childTypes);
		setPreserved(true);
	}
	
	public String getValue2() { return getChildValue("value"); }
	/** The text of the value child. */
	public String getText() { return getValue2(); }
	public void setFlag(String value, boolean encrypted) {
		// Any failure while storing is rethrown as IllegalArgumentException with the same message.
		try{ setChildValueChecked("value", value, encrypted); }
		catch(Exception x){ throw new IllegalArgumentException(x.getMessage()); }
	}
	
	public String getLabel(String lang) {
		// An empty translated label falls back to the stored value text.
		String label = getTranslatedValue(lang);
		if(GeneralUtil.isEmpty(label)) label = getValue2();
		return label;
	}
	
	public void setHeight(int lines){
		// The line count goes into a jiMessageCode under the message path; failures are printed
		// and otherwise ignored.
		jiMessageCode heightNode = new jiMessageCode();
		heightNode.setIntValue(lines);
		try{ addChildAt(new PathStep("message"), heightNode); }
		catch(Exception x){ x.printStackTrace(); }
	}
	/**
	 * Stores the index of the option this value matched.
	 */
	public void setWidth(int index){ setIntAttribute(indexAttribute, index); }
	public void setOptions(String[] options){
		// Creates the message child if it is missing; failures are printed and ignored.
		try{ ((jiMessageNode)getOrCreateAt(new PathStep("message"))).setMessageArgs(options); }
		catch(Exception x){ x.printStackTrace(); }
	}
	
	public boolean isValid() { return getBooleanAttribute("valid"); }
	/**
	 * Writes the valid attribute that isValid, isRepeating and markValid rely on.
	 */
	public void setRequired(boolean s) { setBooleanAttribute("valid", s); }
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof jiResponseValue) {
			XmlNode l = ((jiResponseValue)o).getChild("value"), 
					r = getChild("value");
			if(l == null && r == null) return true;
			if(r != null) return r.equals(l);
		}
		return false;
	}
}
