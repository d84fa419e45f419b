/*
 * A layoutPage node that serves as a Stage. It holds component and block children and is marked
 * preserved. collect passes this page, the page's questions and the filter to a PageLayoutBuilder,
 * which walks the page's layout nodes.
 */
package ji.conversation.model;

import java.util.Collection;

import ji.conversation.Conversation;
import ji.conversation.PageFilter;
import ji.conversation.Page;
import ji.conversation.Provider;
import ji.conversation.Stage;

public class jiConversationPage extends jiUINode
    implements Stage
{    
    private static final Object[][] childTypes = {
        {"component", new jiLayoutComponent ().getClass ()},
        {"block", new jiBlockNode ().getClass ()}
    };
    
    public jiConversationPage ()
    {
        super ("layoutPage");
        
        registerTagClasses (childTypes);
        setPreserved (true);
    }

    /**
     * Generate a list of data that can be used to assemble a page presentation.
     */
     public Collection collect (Provider provider, Page questions, Conversation conversation, PageFilter validation)
     {
         // A new builder is made on each call and bound to the given provider and conversation.
         return new PageLayoutBuilder (provider, conversation).collect (questions, this, validation);
     }
    
    /**
     * Returns the resizable attribute, true by default.
     */
    public boolean isComplete ()
    {
        // A page with no resizable attribute counts as complete.
        return getBooleanAttributeOr ("resizable", true);
    }

    public String getPreferredSize ()
    {
        // Returns the raw prefsize attribute, or whatever getValue gives when it is absent.
        return getValue ("prefsize");
    }
}
