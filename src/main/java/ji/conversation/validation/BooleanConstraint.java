package ji.conversation.validation;

import app.util.GeneralUtil;
import ji.conversation.Document2;
import ji.conversation.Field2;
import ji.conversation.Section;
import ji.conversation.model.jiResponseConstraintNode;

/**
 * BooleanConstraint is a basic implementation of a constraint for a binary question
 */
public class BooleanConstraint extends FixedValidator {
    
    /**
     * creates an empty constraint
     */
    public static SimpleConstraint createEmpty(){
        // Has the same null node and question id as SimpleConstraint.createEmpty, with the same
        // limits.
        return new BooleanConstraint(null, null);
    }
    
    public BooleanConstraint(jiResponseConstraintNode xml, String questionId){
        super(xml, questionId);
    }

    /**
     * An empty response is set to false; any other response is checked by the parent class.
     */
    public void apply(Document2 document, String content) {
        Section responses = document.getSection(this.questionId);
        Field2 response = null;
        if (responses != null){
            response = this.firstValue(responses);
            // An empty first response is set to a "false" flag and marked required. The parent's
            // cardinality and validation checks are skipped in that case. Any other value runs all
            // of them.
            if (GeneralUtil.isEmpty(response.getValue2())){
                response.setFlag(Boolean.toString(false), false);
                response.setRequired(true);
            }
            else {
                super.apply(document, content);
            }
        }
        else {
            // A question with no section in the document cannot be validated.
            throw new IllegalStateException("No responses in the question response: " + this.questionId);
        }
    }
}
