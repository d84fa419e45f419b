/*
 * A checked exception built around a Message: the Message's log text becomes the exception
 * message, and each Message query is passed on to it. Only the String-and-Throwable constructor
 * leaves no Message, and then the queries fall back to getMessage, -1 or null.
 */
package app.util;

public class LocalizedException extends Exception implements Message {

    private static final String defaultMessage = null;

    private Message wrapped = null;

    public static final LocalizedException ofConstantAndArg(int constant, int argNo, String argContents) {
        return new LocalizedException(new ParameterizedMessage(
                null, constant, new int[]{argNo}, argContents));
    }

    /**
     * @param argumentString an optional null-able message argument.
     */
    public static final LocalizedException ofMessageArgs(int messageConstant, String argumentString, String logMessage) {
        String[] args = null;
        // With no argument, the message gets a null argument array instead of an empty one.
        if(argumentString != null)
            args = new String[]{argumentString};
        return new LocalizedException(new ParameterizedMessage(
                messageConstant, args, logMessage));
    }

    /**
     * basis must not be null, because its log message is read before anything is stored.
     */
    public LocalizedException(Message basis) {
        super(basis.getLogMessage());
        wrapped = basis;
    }

    public LocalizedException(Message basis, Throwable createdBy) {
        // The String constructor sets the message and the cause, and wrapped is filled in after it
        // returns.
        this(basis.getLogMessage(), createdBy);
        wrapped = basis;
    }

    public LocalizedException(String logMessage, Throwable createdBy) {
        super(logMessage, createdBy);
    }

    public LocalizedException(int messageConstant, String[] messageArgs) {
        this(new ParameterizedMessage(messageConstant, messageArgs));
    }

    public Message getWrapped() {
        return wrapped;
    }

    public String getMessageWithParentId(String parentId) {
        if(wrapped == null)
            return getMessage();
        else
            return wrapped.getMessageWithParentId(parentId);
    }

    public String getMessageWithLanguage(String language) {
        if(wrapped == null)
            return getMessage();
        else
            return wrapped.getMessageWithLanguage(language);
    }

    public int getMessageConstant() {
        if(wrapped == null)
            return -1;
        return wrapped.getMessageConstant();
    }

    public String[] getMessageArgs() {
        if(wrapped == null)
            return null;
        return wrapped.getMessageArgs();
    }

    public String getLogMessage() {
        if(wrapped == null)
            return getMessage();
        else
            return wrapped.getLogMessage();
    }

    public String toString() {
        if(wrapped == null)
            return super.toString();
        // With a Message, only its log text is returned, without the class name that Throwable's
        // toString adds.
        return wrapped.getLogMessage();
    }

}
