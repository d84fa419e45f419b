package ji.net.multipart;

/**
 *  Exception used for reporting problems encountered in handling multipart
 *  messages.  It is either fatal or non-fatal.
 */
public class MultipartException extends Exception {
    /**
     * Each exception carries a fatal or non-fatal code fixed at creation.
     */
    private static final long serialVersionUID = -5025623471609055687L;
    private int code;

    /**
     * Instances come only from fatal() or nonFatal(); the constructor is private.
     */
    public static MultipartException fatal(String message) {
        return new MultipartException(CODE_FATAL, message);
    }

    public static MultipartException nonFatal(String message) {
        return new MultipartException(CODE_NON_FATAL, message);
    }

    private static final int CODE_FATAL = 1;
    private static final int CODE_NON_FATAL = 0;

    private MultipartException(int code, String message) {
        super(message);
        this.code = code;
    }
}
