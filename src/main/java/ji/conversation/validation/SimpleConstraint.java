package ji.conversation.validation;

import ji.conversation.Constraint;
import ji.conversation.model.jiResponseConstraintNode;

/**
 * SimpleConstraint is a basic implementation of Constraint
 */
public class SimpleConstraint 
    extends AbstractConstraint 
    implements Constraint {
    
    /**
     * creates an empty constraint
     */
    public static SimpleConstraint createEmpty(){
        // The empty constraint has a null node and a null question id. Its apply and toString need
        // a constraint built from a real node.
        return new SimpleConstraint(null, null);
    }
    
    /*
     * creates an instance of the SimpleConstraint for this questionId, using 
     * the rules
     * specified in the XML element.
     * xml - the &lt;constraint&gt; element used to build the constraint
     * questionId - the ID of the question to which this contraint applies.
     */
    public SimpleConstraint(jiResponseConstraintNode xml, String questionId){
        // All state is set by AbstractConstraint.
        super(xml, questionId);
    }
}
