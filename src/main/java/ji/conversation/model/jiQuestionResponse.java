/*
 * Answer to one question, stored as a questionResponse node keyed by its questionId attribute and
 * holding one responseValue child per value. The valueSet, notRequired and encrypted attributes
 * record whether values were set, whether the answer is optional and whether values are stored
 * encrypted. setFormatter binds the question and should run before values are added, because
 * getField reads the encrypted flag.
 */
package ji.conversation.model;

import java.util.Iterator;
import java.util.List;

import ji.conversation.Field2;
import ji.conversation.Formatter;
import ji.conversation.Section;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiMessageNode;
import app.util.Message;

public class jiQuestionResponse extends XmlNode implements Section {
	private static final Object[][] childTypes = {
		{ "responseValue", new jiResponseValue().getClass() }
	};
	/**
	 * Set only by setFormatter and kept in memory; the XML keeps only the questionId and encrypted
	 * attributes.
	 */
	public Formatter question;
	
	public jiQuestionResponse() {
		super("questionResponse");
		registerTagClasses(childTypes);
		setPreserved(true);
	}
	
	@Override
	public void setVisible2(boolean s) { if (s) setBooleanAttribute("encrypted", s); }
	public boolean isEncrypted() { return getBooleanAttribute("encrypted"); }
	
	public List getItems() { return getChildrenNamed("responseValue"); }
	/**
	 * Text of each responseValue child, in child order.
	 */
	public String[] getHeaders() {
		List responses = getItems();
		String[] headers = new String[responses.size()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = ((Field2) responses.get(i)).getValue2();
		}
		return headers;
	}
	
	public int getColumnCount() { return getChildCount("responseValue"); }
	
	public void addField(Field2 r) { addChild((jiResponseValue) r); }
	
	public Message getLayout() { return (jiMessageNode) findNode(PathStep.parse("responseValue/message")); }
	
	/**
	 * True when every responseValue is valid, including when there are none; the loop stops at the
	 * first invalid one.
	 */
	public boolean isRepeating() {
		Iterator children = getChildrenNamed("responseValue").iterator();
		boolean repeating = true;
		while(children.hasNext() && repeating) {
			repeating = ((jiResponseValue)children.next()).isValid();
		}
		return repeating;
	}
	
	public void setFormatter(Formatter f) {
		question = f;
		// Needs a non-null Formatter, since its id is read right away.
		setQuestionId(question.getPattern()); 
		setVisible2(question.isStrict());
	}
	
	public Formatter getFormatter() { return question; }
	
	public String getTitle() { return getValue("questionId"); }
	
	public void setQuestionId(String id) { putAttribute("questionId", id); }
	
	public void reset() { getChildOrList("responseValue"); }

	/**
	 * Sets valueSet, so isCollapsed becomes true. It then adds a new not-yet-valid value holding
	 * title, encrypted when this response is.
	 */
	public Field2 getField(String title) {
		setBooleanAttribute("valueSet", true);
		jiResponseValue response = new jiResponseValue();
			   response.setRequired(false);
			   response.setFlag(title, isEncrypted());
			   addChild(response);
		return response;
	}
	
	public void setHeaders(String[] headers) {
		setBooleanAttribute("valueSet", true);
		// Null or empty headers still add one value with null text. {"a","b"} adds two values.
		if (headers == null || headers.length == 0) {
			getField(null);
		} else {
			for(int i = 0, len = headers.length; i < len; i++) {
				getField(headers[i]);
			}
		}
	}
	
	public boolean isCollapsed() { return getBooleanAttribute("valueSet"); }
	/**
	 * Writes notRequired, which isHidden reads; isCollapsed reads the separate valueSet attribute.
	 */
	public void setCollapsed(boolean s) {
		setBooleanAttribute("notRequired", s);
	}
	
	public boolean isHidden() { return getBooleanAttribute("notRequired"); }
	
}
