package ji.conversation.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ji.conversation.Document2;
import ji.conversation.Formatter;
import ji.conversation.Section;
import ji.conversation.model.ValidationValueAdapter;
import ji.conversation.model.jiResponseConstraintNode;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiValidationNode;
import ji.parser.xml.tag.jiValidationValueNode;

/**
 * A constraint of type "fixed": the answers are chosen from the values listed under its
 * validation children. The node is read on each call, because the factory makes this validator
 * while the constraint element is still being parsed.
 */
public class FixedValidator extends SimpleConstraint {

    /**
     * creates an empty constraint
     */
    public static SimpleConstraint createEmpty(){
        return new FixedValidator(null, null);
    }

    public FixedValidator(jiResponseConstraintNode xml, String questionId){
        super(xml, questionId);
    }

    /**
     * Checks the number of answers against the cardinality, then each validation in turn until
     * one fails. A validation without a type checks that the answers are among its values.
     */
    public void apply(Document2 document, String content){
        Section responses = document.getSection(this.questionId);
        if (responses == null){
            throw new IllegalStateException("No responses in the question response: " + this.questionId);
        }
        Formatter formatter = responses.getFormatter();
        boolean valid = this.checkOptionCount(responses.getColumnCount(), formatter, responses, content, true);
        for (Iterator itr = validations().iterator(); itr.hasNext() && valid; ){
            jiValidationNode basic = (jiValidationNode)itr.next();
            String type = (basic.getValidationType() == null) ? "or" : null;
            valid = this.checkType(type, basic, responses, document, formatter, content, true);
        }
    }

    /**
     * Valid when there is at least one value to choose from.
     */
    public boolean isValid(){
        return !getArguments().isEmpty();
    }

    /**
     * The values of all validation children, in document order, each as a ValidationValueAdapter.
     */
    public List getArguments(){
        List args = new ArrayList();
        for (Iterator i = validations().iterator(); i.hasNext(); ){
            List values = ((XmlNode)i.next()).getChildrenNamed("value");
            for (Iterator v = values.iterator(); v.hasNext(); ){
                args.add(new ValidationValueAdapter((jiValidationValueNode)v.next()));
            }
        }
        return args;
    }

    /**
     * True when a validation child is dynamic, so its values are supplied at run time.
     */
    public boolean isNegated(){
        for (Iterator i = validations().iterator(); i.hasNext(); ){
            if (((XmlNode)i.next()).isNegated()){
                return true;
            }
        }
        return false;
    }

    private List validations(){
        if (this.constraintNode == null){
            return new ArrayList();
        }
        return this.constraintNode.getChildrenNamed("validation");
    }
}
