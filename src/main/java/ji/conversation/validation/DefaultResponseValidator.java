package ji.conversation.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ji.conversation.Constraint;
import ji.conversation.Document2;
import ji.conversation.Field2;
import ji.conversation.Section;

/**
 * The rule of a question without constraints: every answer, and no answer, is accepted.
 */
public class DefaultResponseValidator implements Constraint {

    private String questionId;

    public DefaultResponseValidator(String questionId){
        this.questionId = questionId;
    }

    /**
     * Marks each answer of the question valid.
     */
    public void apply(Document2 document, String value){
        Section responses = document.getSection(this.questionId);
        if (responses != null){
            for (Iterator i = responses.getItems().iterator(); i.hasNext(); ){
                ((Field2)i.next()).setRequired(true);
            }
        }
    }

    /**
     * False: there are no values to choose from.
     */
    public boolean isValid(){
        return false;
    }

    public boolean isNegated(){
        return false;
    }

    public List getArguments(){
        return new ArrayList();
    }

    public Field2 getTarget(){
        return null;
    }
}
