package ji.fileio;

/**
 * JI exception indicating general error conditions related to
 * module handling.
 *
 */
public class ModuleException extends Exception {

    /**
     * Constructs a ModuleException with the specified detail message.
     *
     * @param message the detail message
     */
	public ModuleException (String message) 
	{
		super (message);
	}


    /**
     * ModuleException's implementation of toString "decorates" the exception type
     * to a more readable String.
     *
     */
    @Override
    public String toString () {
        // A null message gives only "ModuleException"; otherwise the message follows
        // "ModuleException: ". Subclasses such as SubModuleException inherit this form.
        if (getMessage () != null)
            return "ModuleException: " + getMessage ();
        else
            return "ModuleException";
    }	
}
