/*
 * Contract for an int-identified message with arguments, rendered by parent id, by language or for
 * logging.
 */
package app.util;

public interface Message {

    public abstract int getMessageConstant();

    public abstract String[] getMessageArgs();

    public abstract String getMessageWithParentId(final String parentId);

    public abstract String getMessageWithLanguage(final String language);

    public abstract String getLogMessage();   

}
