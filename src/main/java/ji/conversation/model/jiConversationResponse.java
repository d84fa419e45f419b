/*
 * Keeps one conversation's answers as a conversationResponse XML node, with one questionResponse
 * child per question id and messageData children for messages. Page operations walk the page's
 * questions in order and match each question's id to a response. The lookup paths skip missing
 * responses, while getSection, processGroupInternal and the option methods create them. setStyle
 * must be given a non-null Conversation before setPageName, processGroupValidated or removePage,
 * because those read validations from the conversation field. Version state lives in the
 * currentPage and lastPage attributes, which setVersion moves together.
 */
package ji.conversation.model;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ji.conversation.Constraint;
import ji.conversation.Conversation;
import ji.conversation.Document2;
import ji.conversation.Formatter;
import ji.conversation.Page;
import ji.conversation.Section;
import ji.conversation.Translator;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiMessageData;

public class jiConversationResponse extends XmlNode implements Document2 {
	/**
	 * Tag names mapped to the node classes the constructor registers, so parsed children with
	 * these tags become these types.
	 */
	private static final Object[][] childTypes = {
		{ "questionResponse", new jiQuestionResponse().getClass() },
		{ "messageData", new jiMessageData().getClass() },
	};
	
	/**
	 * Held only in memory; the XML keeps just its id, in the conversationId attribute.
	 */
	private Conversation conversation;

	public jiConversationResponse() {
		super("conversationResponse");
		registerTagClasses(childTypes);
	}
	
	public jiConversationResponse(String id) {
		this();
		setFooter(id);
	}
	
	public String getFooter() { return getValue("id"); }
	public void setFooter(String id) { putAttribute("id", id); }
	
	public Conversation getStyle() { return conversation; }
	
	public void setConversationId(String id) { putAttribute("conversationId", id); }
	public String getConversationId() { return getValue("conversationId"); }

	public void setStyle(Conversation s) { 
		conversation = s; 
		// A null Conversation clears the field but leaves any earlier conversationId attribute in
		// place.
		if (s != null) setConversationId(s.getId());
	}
	
	////////////////////////////////////////////////////////////////////////////////////////// QUESTION RESPONSE
	
	public void addSection(Section response) {
		if(response == null) return;
		replaceQuestionResponse(response);
	}
	
	/**
	 * Always takes the create path, so a question with no response gains an empty one instead of
	 * yielding null.
	 */
	public Section getSection(String questionId) { return findQuestionResponse(questionId, true); }
	
	/**
	 * With includeDeleted true a missing response is created, otherwise it is looked up. Any
	 * exception from either becomes an IllegalArgumentException.
	 */
	private Section findQuestionResponse(String questionId, boolean includeDeleted) {
		try {
			return includeDeleted ? (jiQuestionResponse) getOrCreateAt(
					new PathStep("questionResponse", "questionId", questionId)
			) : (jiQuestionResponse) findNode(
					new PathStep("questionResponse", "questionId", questionId)
			);
		} catch(Exception x) { throw new IllegalArgumentException("Code error for QuestionResponse"); }
	}
	
	public List getPages() { return getChildrenNamed("questionResponse"); }
	
	/**
	 * Returns only existing responses, in the page's question order; a page with no questions
	 * gives an empty list.
	 */
	public List findPages(Page g) {
		List	responses = new ArrayList(),
				q = g.getSections();
		if(!q.isEmpty()) {
			Section qr = null;
			for(Formatter question : (List<Formatter>) q)
				if ((qr = findQuestionResponse(question.getPattern(), false)) != null)
					responses.add(qr);
		}
		return responses;
	}
	
	/**
	 * True only when every question on the page has a response whose values are all valid; a page
	 * with no questions counts as contained. For two questions where the second has no response,
	 * the loop returns false on the second pass.
	 */
	public boolean containsPage(Page g) {
		boolean contains = false;
		List q = g.getSections();
		if(!q.isEmpty()) {
			Section qr = null;
			for(Formatter question : (List<Formatter>) q) {
				qr = findQuestionResponse(question.getPattern(), false);
				if(qr == null || !qr.isRepeating()) return false;
				contains = true;
			}
		} else contains = true;
		return contains;
	}

	public void setPageName(Page g, String value){ processGroupValidated(g,value, false); }
	public void processGroupValidated(Page g, String value, boolean isValid) {
		processGroupInternal(g, value, isValid, false);
	}
	
	public void removePage(Page g){ processGroupInternal(g, null, true, true); }
	
	/**
	 * For each question the response is created if missing and bound to the question. With no
	 * validations, or when called from removePage, it is marked valid. With isValid true and no
	 * value set yet, it is also marked valid. Otherwise each constraint is applied with this
	 * document and value. removePage therefore marks every question valid and removes nothing.
	 */
	private void processGroupInternal(Page g, String value, boolean isValid, boolean checkValid) {
		if (g == null) throw new IllegalArgumentException("Cannot test group completion on null group");
		Section qr = null;
		List q = g.getSections();
		Formatter question = null;
		List validations = null;
		for (int i = 0, len = q.size(); i < len; i++) {
			question = (Formatter)q.get(i);
			// Throws NullPointerException when setStyle has not set a conversation.
			validations = conversation.getAttributeList(question.getPattern());
			qr = getSection(question.getPattern());
			qr.setFormatter(question);
			if(validations == null || checkValid) {
				markValid(qr);
				continue;
			}
			if(isValid && !qr.isCollapsed()) {
				markValid(qr);
				continue;
			}
			for(Constraint constraint : (List<Constraint>)validations) constraint.apply(this, value);
		}
	}
	
	/**
	 * An earlier child with the same questionId is disposed before the new one is added, so one
	 * question does not end up with two responses. The argument must be a jiQuestionResponse or
	 * the cast fails.
	 */
	public void replaceQuestionResponse(Section sectionResponse) {
		XmlNode child = findChild(
									new PathStep(
										"questionResponse", 
										"questionId", 
										sectionResponse.getTitle()
									)
		);
		if (child != sectionResponse && child != null) child.dispose();
		
		addChild((jiQuestionResponse)sectionResponse);
	}
	
	/**
	 * Questions without a response are skipped, so output follows question order with gaps.
	 */
	public void writeGroupResponses(Page g, OutputStream out, String lineEnding) {
		List q = g.getSections();
		jiQuestionResponse qr = null;
		for (int i = 0, len = q.size(); i < len; i++) {
			if((qr = (jiQuestionResponse) findQuestionResponse(
						  			((Formatter)q.get(i)).getPattern(), false
						  )
				) != null) 
				qr.write(out, lineEnding);
		}
	}
	
	public int getVersion() { return getIntAttribute("currentPage"); }
	/**
	 * The old currentPage becomes lastPage first. From currentPage 3, setVersion(5) leaves
	 * lastPage 3 and currentPage 5, so isDirty is true and isLocked is false.
	 */
	public void setVersion(int v) { 
		setIntAttribute("lastPage", getVersion());
		setIntAttribute("currentPage", v); 
	}
	
	public void setTitle(String title) { putAttribute("action", title); }
	public String getTitle() { return getValue("action"); }
	
	public void setAuthor(String auth) { putAttribute("clientType", auth); }
	public String getAuthor() { return getValue("clientType"); }
	
	public boolean isDirty() { return getVersion() > getIntAttribute("lastPage"); }
	public boolean isLocked() { return getVersion() < getIntAttribute("lastPage"); }
	
	/**
	 * Both create the response if it is missing; the flag they share is the response's notRequired
	 * attribute.
	 */
	public boolean hasOption(String s) { return getSection(s).isHidden(); }
	public void setOption(String s, boolean selected) { getSection(s).setCollapsed(selected); }
	
	public List getOptions() {
		return getChildrenNamed("messageData");
	}
	
	public Translator getFilter(String s) { 
		int index = 0;
		try {
			if(s != null && Integer.parseInt(s) < 0) index = 0;
		} catch(NumberFormatException nfx) {}
		// The lookup uses s exactly as given, matched against each messageData child's index
		// attribute.
		return (Translator)findNode(new PathStep("messageData", "index", s));
	}
	
	public void setFilter(Translator m) {
		// Other Translator implementations are ignored without error.
		if (m instanceof jiMessageData) addChild((jiMessageData)m);
	}
	
	/**
	 * If values have been set, each existing value is marked valid. Otherwise one new valid value
	 * with no text is added, so the response is not left empty.
	 */
	public void markValid(Section item) {
		jiResponseValue response = null;
		if(item.isCollapsed()) {
			for(Iterator k = item.getItems().iterator(); k.hasNext(); ) {
				(response = (jiResponseValue)k.next()).setRequired(true);
			}
		} else {
			response = new jiResponseValue();
			response.setRequired(true);
			item.addField(response);
		}
	}
}
