package ji.fileio;

/**
 * JI exception indicating general error conditions related to
 * LZW reading/writing.
 *
 */
public class LzwException extends Exception {
    public LzwException (String message) {
        super (message);
    }

    /**
     * LzwException's implementation of toString "decorates" the exception type
     * to a more readable String.
     *
     */
    @Override
    public String toString () {
        // A null message gives only "LZW Exception"; otherwise the message follows "LZW Exception:
        // ".
        if (getMessage () != null)
            return "LZW Exception: " + getMessage ();
        else
            return "LZW Exception";
    }
}
