package ji.conversation.validation;

import java.util.Iterator;

import app.util.Cardinality;
import app.util.GeneralUtil;
import ji.conversation.Constraint;
import ji.conversation.Document2;
import ji.conversation.Field2;
import ji.conversation.Formatter;
import ji.conversation.Section;
import ji.conversation.model.ValidationValueAdapter;
import ji.conversation.model.jiConstraintNode;
import ji.conversation.model.jiResponseValue;
import ji.parser.xml.PathStep;
import ji.parser.xml.tag.jiValidationNode;

/**
 * AbstractConstraint is a basic implementation of Constraint
 */
public abstract class AbstractConstraint implements Constraint {
	protected String questionId;
	protected jiConstraintNode constraintNode;
    protected Cardinality cardinalityRule;
	
    /*
     * creates an instance of the AbstractConstraint for this question ID, using the rules
     * specified in the XML element.
     * xml - the &lt;constraint&gt; element used to build the constraint
     * questionId - the ID of the question to which this contraint applies.
     */
    public AbstractConstraint(jiConstraintNode xml, String questionId){ //allow empty constructor
        // A null node leaves questionId, constraintNode and cardinalityRule null. Methods that
        // read the node or the cardinality rule need a constraint built from a real node.
        if (xml == null){
            return;
        }
        else {
            this.questionId = questionId;
            this.constraintNode = xml;
            this.cardinalityRule = new Cardinality(xml.getValue("cardinality"), false);
        }
    }
    
    /**
     * @see ji.conversation.Constraint#getQuestionId()
     */
    public String getQuestionId(){
        return this.questionId;
    }
    
    /**
     * Applies this constraint to the session of questions/responses in the given document
     * @param document a document
     * @see ji.conversation.Constraint#apply(ji.conversation.Document2)
     */
    public void apply(Document2 document, String content){
        // The cardinality is checked first. The validation children then run in document order
        // until the first failure, and each check records its result on the fields.
        Section responses = document.getSection(this.questionId);
        jiValidationNode basic = null;
        boolean hasErrors = false;
        
        if (responses != null){
            Formatter formatter = responses.getFormatter();
            // The section's column count is the number of responses tested against the
            // cardinality.
            hasErrors = !this.checkOptionCount(responses.getColumnCount(), formatter, responses, content, true);
            
            Iterator itr = this.constraintNode.getChildrenNamed("validation").iterator();
            
            while(itr.hasNext() && !hasErrors){ //stops at the first failing validation
                if ((basic = (jiValidationNode)itr.next()) != null){
					hasErrors = !this.checkType(null, basic, responses, document, formatter, content, true);
				}
            }
        }
        else {
            // A question with no section in the document cannot be validated.
            throw new IllegalStateException("No responses in the question response: " + this.questionId);
        }
    }
    
    /**
     * @see ji.conversation.Constraint#isValid()
     */
    public boolean isValid(){
        
        // Base defaults: isValid is false, there are no arguments and the constraint is not
        // negated. Subclasses override these.
        return false;
    }
    
    /**
     * @see ji.conversation.Constraint#getArguments()
     */
    public java.util.List getArguments(){
        return null;
    }
    
    /**
     * @see ji.conversation.Constraint#isNegated()
     */
    public boolean isNegated(){
        return false;
    }
    
    /**
     * @see ji.conversation.Constraint#getTarget()
     */
    public Field2 getTarget(){
        // Returns a new response flagged with the name of the first default argument, or null when
        // there are no arguments or none is a default. Arguments must be ValidationValueAdapters.
        ValidationValueAdapter v = null;
        jiResponseValue response = null;
        java.util.List args = getArguments();
        
        if (args != null){
            for (Iterator i = args.iterator(); i.hasNext();){
                v = (ValidationValueAdapter)i.next();
                if (v.isDefault()){
                    response = new jiResponseValue();
                    ((Field2)response).setFlag(v.getName(), false);
                    break;
                }
                else;
            }
        }
        
        return response;
    }
    
    /**
     * @param content the validation type to use instead of the node's own type, or null
     * @param basic a jiValidationNode
     * @param responses the responses to check
     */
    protected boolean checkType(String content, jiValidationNode basic, Section responses, Document2 document, Formatter formatter, String original, boolean checkOnly){
        
        String type = null;
        boolean isValid = true;
        // A non-null content overrides the node's own type. checkIf uses this to run its "test"
        // type with the same node against another question's responses.
        type = (content == null ? basic.getValidationType() : content);
        
        if ("if".equalsIgnoreCase(type)){
            // When the condition fails, every response of this question gets setRequired(true).
            isValid = this.checkIf(basic, document, original);
            if (!isValid){
                this.markAllInvalid(responses);
            }
        }
        else if ("required".equalsIgnoreCase(type)) {
            isValid = this.checkRequired(basic, responses, false, formatter, original, checkOnly);
        }
        else if ("equal".equalsIgnoreCase(type)) {
            isValid = this.checkCount(basic, responses, false, formatter, original, checkOnly);
        }
        else if ("notequal".equalsIgnoreCase(type)) {
            isValid = this.checkCount(basic, responses, true, formatter, original, checkOnly);
        }
        else if ("or".equalsIgnoreCase(type)) {
            isValid = this.checkOr(basic, responses, false, formatter, original, checkOnly);
        }
        else if ("nor".equalsIgnoreCase(type)) {
            isValid = this.checkOr(basic, responses, true, formatter, original, checkOnly);
        }
        else if ("contains".equalsIgnoreCase(type)) {
            isValid = this.checkContains(basic, responses, false, formatter, original, checkOnly);
        }
        else if ("notcontains".equalsIgnoreCase(type)) {
            isValid = this.checkContains(basic, responses, true, formatter, original, checkOnly);
        }
        else if ("maxLength".equalsIgnoreCase(type)) {
            isValid = this.checkMaxLength(basic, responses, formatter, original, checkOnly);
        }
        else if ("minLength".equalsIgnoreCase(type)) {
            isValid = this.checkMinLength(basic, responses, formatter, original, checkOnly);
        }
        else if ("pattern".equalsIgnoreCase(type)) {
            // Pattern types are recognised by name but always rejected.
            throw new IllegalStateException("Validation type not available:  " + type);
        }
        else if ("notpattern".equalsIgnoreCase(type)) {
            throw new IllegalStateException("Validation type not available:  " + type);
        }
        else {
            throw new IllegalArgumentException("Invalid constraint type attribute: " + type + ".  Valid types:  " + this.describeTypes() + ".");
        }
        return isValid;
    }
	
	/**
	 * Creates the textual description of valid operators.
	 * @return a string
	 */
	public static String describeTypes(){
		// Joins the operators with ", ". For example, {"a", "b"} gives "a, b", and an empty array
		// gives "".
		StringBuffer messages = new StringBuffer();
		
		for (int i=0; i < Constraint.OPERATORS.length; i++){
			if (i > 0) messages.append(", ");
			messages.append(Constraint.OPERATORS[i]);
		}
		
		return messages.toString();
	}
	
    /**
     * @param basic a jiValidationNode
     * @param document the document holding the tested question
     */
    protected boolean checkIf(jiValidationNode basic, Document2 document, String original){
        // A "test" value is mandatory. Without a "questionId" the result is false. The test runs
        // with checkOnly false, so the other question's fields are not marked.
        boolean isValid = false;
        String test = basic.getValue("test");
        if (test == null){
            throw new IllegalStateException("Invalid if test configuration. No condition set for " + basic);
        }
        
        String ifQuestionId = basic.getValue("questionId");
        if (ifQuestionId != null && basic != null){
            Section responses = document.getSection(ifQuestionId);
            if (responses != null){
                Formatter formatter = responses.getFormatter();
                if (responses != null){
                    isValid = this.checkType(test, basic, responses, document, formatter, original, false);
                }
            }
            else {
                throw new IllegalStateException("No responses in the question response: " + ifQuestionId);
            }
        }
        return isValid;
    }
    
    /**
     * @param responses a set of responses
     * @return the first response, or the section's field for null when there are none
     */
    protected Field2 firstValue(Section responses){
        // Falls back to the section's field for null when there are no items, so callers always
        // get a field to mark.
        Field2 response = null;
        java.util.List fields = null;
        
        if ((fields = responses.getItems()) != null && !fields.isEmpty()){
            response = (Field2)fields.get(0);
        }
        else {
            response = responses.getField(null);
        }
        
        return response;
    }
    
    /**
     * Finds a choice (xor or or) node within this constraint node.  Returns null when not found.
     * @return a jiValidationNode
     */
    protected jiValidationNode findChoiceNode(){
        // A xor node takes precedence over an or node.
        jiValidationNode basic = (jiValidationNode)this.constraintNode.findNode(PathStep.parse("validation[@type=xor]"));
        
        if (basic == null){
            basic = (jiValidationNode)this.constraintNode.findNode(PathStep.parse("validation[@type=or]"));
        }
        return basic;
    }
    
    /**
     * @param basic a jiValidationNode
     * @param responses a session of responses to test
     * @param not true to negate the test
     * @return true if not negated and every response matches one of the node's values, in the node's count
     */
    protected boolean checkCount(jiValidationNode basic, Section responses, boolean not, Formatter formatter, String original, boolean checkOnly){
        // The number of the node's values must equal the number of responses. For example, 2
        // values and 3 responses fail before any key is looked at. An empty section passes only
        // when the node has no values.
        boolean passed = false;
        String key = null;
        Field2 response = null;
        java.util.List fields = responses.getItems();
        int columns = fields.size();
        Iterator itr = fields.iterator();
        Object potentialAnswerValue;
        int expectedCount = basic.getChildCount("value");
        
        if (columns == 0){
            passed = (expectedCount == 0);
        }
        else if (expectedCount != columns){//before processing any fields, make sure right number
            passed = false;
        }
        else {
            int rightCount = 0;
            int widthIndex;
            
            for (; itr.hasNext(); ){
                response = (Field2)itr.next();
                potentialAnswerValue = response.getValue2();
                
                if (potentialAnswerValue != null){//known to be String
                    key = (String)potentialAnswerValue;
                    // The index is -2 for a key that is not one of the node's values. A value of 0
                    // or more is stored as the response width.
                    widthIndex = basic.getI18nIndex(key);
                    
                    if (widthIndex != -2){//-2: not one of the node's values
                        rightCount++;
                        if (widthIndex > -1){
                            response.setWidth(widthIndex);
                        }
                    }
                }
            }
            
            passed = (rightCount == fields.size());
            
            // When negated, the method always returns false. A full match is then recorded as an
            // error on the first response, and only when checkOnly is set.
            if (checkOnly && not && passed){
                response = firstValue(responses);
                response.setHeight(basic.getMessageCode());
                response.setOptions(new String[]{formatter.encode(original)});
                response.setRequired(false);
            }
        }
        return (!not && passed);
    }
    
    /**
     * @param basic a jiValidationNode
     * @param responses a test session of responses
     * @return true if at least one response is not empty
     */
    protected boolean checkRequired(jiValidationNode basic, Section responses, boolean not, Formatter formatter, String original, boolean checkOnly){
        boolean passed = false;
        int hasResponse = 0;
        Field2 response = null;
        Object potentialAnswerValue;
        
        for (Iterator itr = responses.getItems().iterator(); itr.hasNext(); ){
            response = (Field2)itr.next();
            potentialAnswerValue = response.getValue2();
            // Values are cast to String, so a non-String value throws ClassCastException.
            passed = !GeneralUtil.isEmpty((String)potentialAnswerValue); //keys should be String
            if (passed){
                hasResponse++;
            }
            
            // Fields are marked only when checkOnly is set and a formatter exists. Non-empty
            // responses get required true; empty ones get the node's message code.
            if (checkOnly && formatter != null) {
                if (passed){
                    response.setRequired(true);
                }
                else {
                    response.setHeight(basic.getMessageCode());
                    response.setOptions(new String[]{formatter.encode(original)});
                    response.setRequired(false);
                }
            }
            else; //NOP
        }
        
        // Passes when at least one response is non-empty. An empty section fails.
        passed = (hasResponse != 0);
        
        return passed;
    }
    
    /**
     * @param basic a jiValidationNode
     * @param responses a test session of responses
     * @param not true to negate the test
     * @return true if any response is contained in the node's values, or none is when negated
     */
    protected boolean checkContains(jiValidationNode basic, Section responses, boolean not, Formatter formatter, String original, boolean checkOnly){
        boolean passed = false;
        int hasResponse = 0;
        Field2 response = null;
        Object potentialAnswerValue;
        
        Iterator itr = responses.getItems().iterator(); 
        hasResponse = 0;
        
        while(itr.hasNext()){
            response = (Field2)itr.next();
            potentialAnswerValue = response.getValue2();
            // Null values are skipped: they are neither counted nor marked.
            if (potentialAnswerValue != null){
                passed = basic.containsAnyValue((String)potentialAnswerValue);
                if (passed){
                    hasResponse++;
                }
                
                if (checkOnly && formatter != null) {
                    if (passed && not){
                        response.setHeight(basic.getMessageCode());
                        response.setOptions(new String[]{formatter.encode(original)});
                        response.setRequired(false);
                    }
                    else {
                        response.setRequired(true);
                    }
                }
                else; //NOP
            }
            else; //NOP
        }
        
        // For example, with one matching response out of three, "contains" passes and
        // "notcontains" fails.
        passed = (not? (hasResponse == 0) : hasResponse != 0);
        
        return passed;
    }
    
    /**
     * @param basic a jiValidationNode
     * @param responses a test session of responses
     * @param not true to negate the test
     * @return true if any response is one of the node's values, or none is when negated
     */
    private boolean checkOr(jiValidationNode basic, Section responses, boolean not, Formatter formatter, String original, boolean checkOnly){
        boolean passed = false;
        String key = null;
        int indexInList, hasResponse = 0;
        Field2 response = null;
        Object potentialAnswerValue;
        
        hasResponse = 0;
        
        for (Iterator itr = responses.getItems().iterator(); itr.hasNext(); ){
            response = (Field2)itr.next();
            potentialAnswerValue = response.getValue2();
            
            if (potentialAnswerValue != null){
                key = (String)potentialAnswerValue;
                indexInList = basic.getI18nIndex(key);
                
                // The index is -2 for a key that is not one of the node's values. A value of -1
                // counts as a match but gives no component position, so no width is set.
                if (indexInList != -2){//-2: not one of the node's values
                    hasResponse++;
                    
                    if (checkOnly && formatter != null) {
                        if (not){
                            response.setHeight(basic.getMessageCode());
                            response.setOptions(new String[]{formatter.encode(original)});
                            response.setRequired(false);
                        }
                        else {
                            if (indexInList > -1){
                                response.setWidth(indexInList);
                            }
                            else {
                                //do nothing - cannot associate response to a component using index
                            }
                            response.setRequired(true);
                        }
                    }
                    else; //NOP
                }
            }
            else; //NOP
        }
        
        passed = (not? (hasResponse == 0) : hasResponse != 0);
        
        return passed;
    }
    
    /**
     * inspects the given count (number of responses) against the cardinality rule.
     * @param optionCount the count
     * @param responses the responses that receive the error
     * @return true if the count is valid
     */
    protected boolean checkOptionCount(int optionCount, Formatter formatter, Section responses, String original, boolean checkOnly){
        Field2 response = null;
        boolean valid = true;
        
        // The order matters: the required checks come before the fixed-multiple and range checks.
        // A required rule therefore fails both zero responses and more than one.
        if (this.cardinalityRule.isRequired() && optionCount == 0){//nothing selected
            if (checkOnly && responses != null){
                response = firstValue(responses);
                response.setHeight(1702);
                response.setOptions(new String[]{formatter.encode(original)});
                response.setRequired(false);
            }
            valid = false;
        }
        else if (this.cardinalityRule.isRequired() && optionCount > 1){
            if (checkOnly && responses != null){
                response = firstValue(responses);
                response.setHeight(1708);
                response.setOptions(new String[]{formatter.encode(original)});
                response.setRequired(false);
            }
            valid = false;
        }
        else if(this.cardinalityRule.isFixedMultiple() && optionCount != this.cardinalityRule.getMin()){
            if (checkOnly && responses != null){
                response = firstValue(responses);
                response.setHeight(1709);
                // The first option is the fixed count, followed by the encoded original.
                response.setOptions(new String[]{Integer.toString(this.cardinalityRule.getMin()), formatter.encode(original)});
                response.setRequired(false);
            }
            valid = false;
        }
        else if ((optionCount  < this.cardinalityRule.getMin()) || (optionCount > this.cardinalityRule.getMax())){
            if (checkOnly && responses != null){
                response = firstValue(responses);
                response.setHeight(1710);
                response.setOptions(new String[]{Integer.toString(this.cardinalityRule.getMin()), Integer.toString(this.cardinalityRule.getMax()), formatter.encode(original)});
                response.setRequired(false);
            }
            valid = false;
        }
        else;
        
        return valid;
    }

    protected boolean checkMaxLength(jiValidationNode basic, Section responses, Formatter formatter, String original, boolean checkOnly){
        return this.checkLength(false, basic, responses, formatter, original, checkOnly);
    }

    protected boolean checkMinLength(jiValidationNode basic, Section responses, Formatter formatter, String original, boolean checkOnly){
        return this.checkLength(true, basic, responses, formatter, original, checkOnly);
    }

    /**
     * Returns true only if every response has a value within the length limit given by the node.
     */
    private boolean checkLength(boolean minOnly, jiValidationNode basic, Section responses, Formatter formatter, String original, boolean checkOnly){
        Field2 response = null;
        Object value = null;
        // The limit is 0 when the node has no value child.
        int limit = basic.getChildInt("value", 0);
        int count = 0;
        int okCount = 0;
        
        for (Iterator itr = responses.getItems().iterator(); itr.hasNext(); ){
            count++;
            response = (Field2)itr.next();
            value = response.getValue2();
            
            if (value != null){
                if ((minOnly && ((String)value).length() < limit) ||
                    (!minOnly && ((String)value).length() > limit)) {
                    if (checkOnly && formatter != null) {
                        response.setHeight(basic.getMessageCode());
                        response.setOptions(new String[]{formatter.encode(original)});
                        response.setRequired(false);
                    }
                }
                else {
                    okCount++;
                }
            }
        }
        
        // A null value is counted but never marked ok, so any null response makes the result
        // false. For example, 3 responses with one null give 3 against 2.
        return count == okCount;
    }
    
    /**
     * @param responses a session of responses
     */
    private void markAllInvalid(Section responses){
        for (Iterator i = responses.getItems().iterator(); i.hasNext(); ){
            ((Field2)i.next()).setRequired(true);
        }
    }
    
    public String toString(){
        // Needs a constraint built from a real node.
        return "constraint for " + this.questionId + "\n" +  this.constraintNode.toString();
    }
}
