package ji.conversation.validation;

import ji.conversation.Document2;
import ji.conversation.Filter;

/**
 * NamedValidator accepts every document and only holds a name.
 */
public class NamedValidator implements Filter {

    private String value;
    
    /**
     * @param prefix the name held by this validator
     */
    public NamedValidator(String prefix){
        this.value = prefix;
    }
    
    /* (non-Javadoc)
     * @see ji.conversation.Filter#accepts(ji.conversation.Document2)
     */
    public boolean accepts(Document2 document) {
        // Every document is accepted and none rejected. The name is the only state.
        return true;
    }

    /* (non-Javadoc)
     * @see ji.conversation.Filter#rejects(ji.conversation.Document2)
     */
    public boolean rejects(Document2 document) {
        return false;
    }

    /* (non-Javadoc)
     * @see ji.conversation.Filter#getPrefix()
     */
    public String getPrefix() {
        // Returns the name given to the constructor.
        return this.value;
    }
}
