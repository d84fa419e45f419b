/*
 * Abstract base for nodes tagged "constraint". It maps validation, includes and excludes children
 * to their node classes and keeps the question id in the questionId attribute, which
 * Conversation.prepare sets on the default constraints it adds.
 */
package ji.conversation.model;

import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiExcludesNode;
import ji.parser.xml.tag.jiIncludesNode;
import ji.parser.xml.tag.jiValidationNode;

public abstract class jiConstraintNode extends XmlNode
{
    private static final Object[][] childTypes = {
        {"validation", new jiValidationNode ().getClass ()},
        {"includes", new jiIncludesNode ().getClass ()},
        {"excludes", new jiExcludesNode ().getClass ()}
    };

    public jiConstraintNode ()
    {
        super ("constraint");
        
        registerTagClasses (childTypes);    
    }

    public String getQuestionId ()
    {
        return getValue ("questionId");
    }
    
    public void setQuestionId (String questionId)
    {
        putAttribute ("questionId", questionId);
    }
}
