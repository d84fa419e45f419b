package ji.conversation.validation;

import java.util.Iterator;

import ji.conversation.Document2;
import ji.conversation.Filter;
import ji.conversation.Section;
import ji.conversation.model.jiQuestionConstraintNode;
import ji.parser.xml.tag.jiValidationNode;

/**
 * A question constraint of type "available" or "enable": the question is offered when the
 * answers in a document pass every validation of the constraint. A validation naming a
 * questionId tests that question's answers, otherwise those of the constrained question. The
 * answers are only tested, never marked.
 */
public class AvailableValidator extends AbstractConstraint implements Filter {

    public static AvailableValidator createEmpty(){
        return new AvailableValidator(null, null);
    }

    public AvailableValidator(jiQuestionConstraintNode xml, String questionId){
        super(xml, questionId);
    }

    public boolean accepts(Document2 document){
        boolean passed = true;
        if (this.constraintNode == null){
            return passed;
        }
        for (Iterator itr = this.constraintNode.getChildrenNamed("validation").iterator(); itr.hasNext() && passed; ){
            jiValidationNode basic = (jiValidationNode)itr.next();
            String tested = basic.getValue("questionId");
            Section responses = document.getSection(tested == null ? this.questionId : tested);
            passed = this.checkType(null, basic, responses, document, null, null, false);
        }
        return passed;
    }

    public boolean rejects(Document2 document){
        return !accepts(document);
    }

    /**
     * The id of the constrained question.
     */
    public String getPrefix(){
        return this.questionId;
    }
}
