/*
 * A conversationLayout node whose children are parsed as jiConversationPage layout pages; its
 * Listing methods read the uiType, clientType and inputFormat attributes.
 */
package ji.conversation.model;

import ji.conversation.Listing;
import ji.conversation.Stage;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;

public class jiConversationLayout extends XmlNode
    implements Listing
{
    private static final Object[][] childTypes = {
        {"layoutPage", new jiConversationPage ().getClass ()}
    };

    public jiConversationLayout ()
    {
        super ("conversationLayout");
        
        registerTagClasses (childTypes);
    }
    
    public String getTitle ()
    {
        return getValue ("uiType");
    }
    
    public Stage getEntry (int i)
    {
        // Looks first for the layoutPage whose pageNumber equals i, then for one whose pageNumber
        // is "*". So page 4 with no exact entry gets the wildcard page, or null when there is
        // none.
        Stage rval = (Stage) findNode (PathStep.parse ("layoutPage[@pageNumber=" + i + "]"));
        if (rval == null) // Didn't have an exact match.
            rval = (Stage) findNode (PathStep.parse ("layoutPage[@pageNumber=*]"));
        return rval;
    }
    
    public String getLayoutId ()
    {
        return getValue ("clientType");
    }
    
    /* (non-Javadoc)
     * @see ji.conversation.Listing#getSubtitle()
     */
    public String getSubtitle ()
    {
        return getValue  ("inputFormat");
    }
}
