/*
 * Models a message element carrying a numeric message code, zero or more messageArg children and
 * an optional servermessage child, and turns it into text through Messages.getMessage.
 * Constructors and setters store the code and each argument as child text, and getMessageConstant
 * and the argument getters parse them back. In getMessageWithParentId and getMessageWithLanguage
 * the integerArgs attribute picks between the integer-argument and string-argument lookups, and
 * translateArgs is passed through on the string path. Equality and hash codes look only at the
 * arguments and the code.
 */
package ji.parser.xml.tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.GeneralUtil;
import app.util.Message;
import ji.parser.xml.XmlNode;
import version.res.Messages;

import valritor.logging.jiLogManager;

public class jiMessageNode extends XmlNode implements Message {

    private static final long serialVersionUID = 2430858367206819320L;

    /**
     * Tag-name/class pairs handed to registerTagClasses by the no-argument constructor, which
     * every other constructor reaches through this().
     */
    private static final Object[][] classArgs = {
            { "messageArg", new jiMessageArg().getClass() },
            { "messageCode", new jiMessageCode().getClass() },
            { "servermessage", new jiServerMessageNode().getClass() }, };

    /**
     * Returned by toString(String, String) when the lookup throws.
     */
    private static final String INTERNAL_ERROR = "Internal Error";
    public static final String TAGNAME = "message";
    public static final String TRANSLATE_ARGS = "translateArgs";
    public static final String INTEGER_ARGS = "integerArgs";
    public static final String TYPE_LABEL = "label";
    public static final String TYPE_MESSAGE = "message";

    public jiMessageNode() {
        super(TAGNAME);
        this.setPreserved(true);

        registerTagClasses(classArgs);
    }

    /**
     * The cast selects the (int, String[]) constructor; a bare null would be ambiguous with (int,
     * String).
     */
    public jiMessageNode(int messageCode) {
        this(messageCode, (String[]) null);
    }

    public jiMessageNode(int messageCode, String[] messageArgs,
            String serverMessage) {
        this(messageCode, messageArgs, serverMessage, false);
    }

    /**
     * All String-argument constructors end here.
     */
    public jiMessageNode(int messageCode, String[] messageArgs,
            String serverMessage, boolean translateArgs) {
        this();

        if (translateArgs) {
            setAttribute(TRANSLATE_ARGS, "true");
        }

        // Arguments are added first, then the code and server message; exceptions from these calls
        // are caught and dropped, and a failure in one call skips those after it.
        try {
            setMessageArgs(messageArgs);
            // The code is kept as decimal text, so 1425 becomes "1425", and getMessageConstant
            // reads it back.
            setChildValue("messageCode", Integer.toString(messageCode));
            setChildValue("servermessage", serverMessage);
        } catch (Exception ex) {
        }
    }

    public jiMessageNode(int messageCode, int args[], String serverMessage) {
        this();
        // Marks the node for the integer-argument lookup; setMessageArgs(int[]) sets the same
        // attribute again through setTranslateArgs.
        setAttribute(INTEGER_ARGS, "true");

        try {
            setMessageArgs(args);
            setChildValue("messageCode", Integer.toString(messageCode));
            setChildValue("servermessage", serverMessage);
        } catch (Exception ex) {
        }
    }

    public jiMessageNode(int messageCode, String arg) {
        // The single argument is wrapped in a one-element array, so even a null arg adds one
        // messageArg child.
        this(messageCode, new String[] { arg }, null, false);
    }

    public jiMessageNode(int messageCode, String[] messageArgs) {
        this(messageCode, messageArgs, null, false);
    }

    public jiMessageNode(int messageCode, String[] messageArgs, boolean trans) {
        this(messageCode, messageArgs, null, trans);
    }

    public void setType(String type) {
        putAttribute("type", type);
    }

    /**
     * Stores the text as given without checking it is numeric; getMessageConstant later parses it
     * with Integer.parseInt, which throws NumberFormatException for text such as "abc".
     */
    public void setMessageConstant(String messageCode) {
        try {
            setChildValue("messageCode", messageCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty or absent code text gives -1.
     */
    public int getMessageConstant() {
        String messageCode = getChildText("messageCode");

        if (!GeneralUtil.isEmpty(messageCode)) {
            return Integer.parseInt(messageCode);
        }

        // no message code set
        return -1;
    }

    /**
     * Appends one messageArg child per entry in array order without removing earlier ones, so two
     * calls accumulate both sets; a null array adds nothing.
     */
    public void setMessageArgs(String[] messageArgs) {
        if (messageArgs != null) {
            jiMessageArg arg = null;
            for (int i = 0; i < messageArgs.length; ++i) {
                arg = new jiMessageArg();
                arg.setValue(messageArgs[i]);
                addChild(arg);
            }
        }
    }

    /**
     * Each int is written in decimal, so -3 becomes "-3"; integerArgs is then set to true even
     * when the array is null.
     */
    public void setMessageArgs(int[] messageArgs) {
        if (messageArgs != null) {
            jiMessageArg arg = null;
            for (int i = 0; i < messageArgs.length; ++i) {
                arg = new jiMessageArg();
                arg.setValue(Integer.toString(messageArgs[i]));
                addChild(arg);
            }
        }

        setTranslateArgs(true);
    }

    public String[] getMessageArgs() {
        return getChildValues("messageArg");
    }

    /**
     * Parses every messageArg back to int; a non-numeric argument throws NumberFormatException,
     * which getMessageWithParentId and getMessageWithLanguage catch and log before returning null.
     */
    public int[] getIntegerArgs() {
        List args = getChildrenNamed("messageArg");

        int size = args.size();

        int[] toReturn = new int[size];
        for (int i = 0; i < size; i++) {
            toReturn[i] = Integer
                    .parseInt(((jiMessageArg) args.get(i)).getValue());
        }

        return toReturn;
    }

    public void setServerMessage(String serverMessage) {
        try {
            setChildValue("servermessage", serverMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isServerMessagePresent() {
        return (getChildCount("servermessage") > 0);
    }

    /**
     * Uses the integer overload of Messages.getMessage when integerArgs is true, otherwise the
     * string overload with the translateArgs flag; the locale argument is null and parentId is
     * passed through. Any exception is logged against parentId and null is returned.
     */
    public String getMessageWithParentId(String parentId) {
        String toReturn = null;

        try {
            if (getBooleanAttribute(INTEGER_ARGS)) {
                toReturn = Messages.getMessage(getMessageConstant(),
                        getIntegerArgs(), null, parentId);
            } else {
                toReturn = Messages.getMessage(getMessageConstant(),
                        getMessageArgs(), getBooleanAttribute(TRANSLATE_ARGS),
                        null,
                        parentId);
            }
        } catch (Exception e) {
            jiLogManager.handleException(parentId, e);
        }
        return toReturn;
    }

    /**
     * Reads the integerArgs attribute, the same flag getMessageWithParentId checks; translateArgs
     * is read only directly through getBooleanAttribute.
     */
    public boolean isTranslateArgs() {
        return getBooleanAttribute(INTEGER_ARGS);
    }

    /**
     * Writes integerArgs, which setMessageArgs(int[]) turns on.
     */
    public void setTranslateArgs(boolean trans) {
        setBooleanAttribute(INTEGER_ARGS, trans);
    }

    @Override
    public String getMessageWithLanguage(String targetLocale) {
        String toReturn = null;

        try {
            if (isTranslateArgs()) {
                toReturn = Messages.getMessage(getMessageConstant(),
                        getIntegerArgs(), targetLocale, null);
            } else {
                toReturn = Messages.getMessage(getMessageConstant(),
                        getMessageArgs(),
                        getBooleanAttribute(TRANSLATE_ARGS), targetLocale, null);
            }
        } catch (Exception e) {
            jiLogManager.handleException("unknown", e);
        }
        return toReturn;
    }

    @Override
    public String getLogMessage() {
        return getChildText("servermessage");
    }

    public boolean isArgsPresent() {
        return (getChildCount("messageArg") > 0);
    }

    public String toString(Locale locale, String parentId) {
        // Only the language part of the locale is used, so a German-Austrian locale passes "de".
        String targetLocale = locale.getLanguage();
        return toString(targetLocale, parentId);
    }

    /**
     * Always takes the string-argument lookup, whatever integerArgs holds; on an exception it
     * prints the stack trace and returns "Internal Error".
     */
    public String toString(String targetLocale, String parentId) {
        String toReturn = INTERNAL_ERROR;
        try {
            toReturn = Messages.getMessage(getMessageConstant(), getMessageArgs(),
                    getBooleanAttribute(TRANSLATE_ARGS), targetLocale, parentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    @Override
    public String toString() {
        String document = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(out);

        try {
            writeNode(writer, 0);
            writer.flush();
            document = new String(out.toByteArray());
        } catch (Exception e) {
            // eat the exception;
        } finally {
            writer.close();
        }

        return document;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + hashCode(getMessageArgs());
        result = prime * result + getMessageConstant();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        jiMessageNode other = (jiMessageNode) obj;
        if (!Arrays.equals(getMessageArgs(), other.getMessageArgs()))
            return false;
        if (getMessageConstant() != other.getMessageConstant())
            return false;

        return true;
    }

    /**
     * Same formula as Arrays.hashCode, so arrays that Arrays.equals accepts hash alike; null gives
     * 0.
     */
    private static int hashCode(Object a[]) {
        if (a == null)
            return 0;

        int result = 1;

        for (int i = 0; i < a.length; i++)
            result = 31 * result + (a[i] == null ? 0 : a[i].hashCode());

        return result;
    }

    /**
     * The throwable's message, possibly null, becomes the server message; no arguments are added.
     */
    public static jiMessageNode dataStoreError(Throwable t) {
        return new jiMessageNode(1425, (String[]) null,
                t.getMessage());
    }

    /**
     * Returns the given object itself when it already is a jiMessageNode, so changes to the result
     * reach the caller's message; any other Message is copied into a new node from its code,
     * arguments and log message, without translateArgs or integerArgs.
     */
    public static jiMessageNode createMessageNode(Message message) {
        jiMessageNode node = null;
        if (message instanceof jiMessageNode) {
            node = (jiMessageNode) message;
        } else {
            node = new jiMessageNode(message.getMessageConstant(),
                    message.getMessageArgs(), message.getLogMessage());
        }

        return node;
    }
}
