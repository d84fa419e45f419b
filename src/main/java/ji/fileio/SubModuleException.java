package ji.fileio;

/**
 * Module error raised at sub-module level; toString comes from ModuleException.
 */
public class SubModuleException extends ModuleException {

    /**
     * Constructs a SubModuleException with the specified detail message.
     *
     * @param message the detail message
     */
	public SubModuleException (String message) 
	{
		super (message);
	}
}
