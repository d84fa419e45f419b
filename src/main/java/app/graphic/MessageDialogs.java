package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import app.document.DocumentViewer;
import version.res.Messages;
import version.res.ProductMessages;
import app.util.GeneralUtil;
import ji.v1base.BasePanel;
import ji.v1base.ShutdownDialog;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * All methods share the single static Overlay in dialog, so a new request resets or closes
 * whatever session that Overlay holds. Where a method checks GeneralUtil.initColorNames(), a false
 * result shows the dialog and a true result skips it.
 */
public class MessageDialogs {

    private static boolean colorAccepted = false;

    private static Overlay dialog = null;
    private static boolean enabled = true;
    private static int depth = 0;
    private static boolean suppressed = false;
    public static boolean colorPicked = false;


    /**
     * Ends the current dialog session, if there is one.
     * @return the suppressed flag, or false if there was no session or
     * ending it failed
     */
    public static boolean endDialogSession() {
        try {
            // With no dialog there is nothing to end, and false is returned.
            if (dialog == null) {
                return false;
            }
            // The suppressed flag is read before close(), so the value returned belongs to the
            // session being ended.
            boolean bool = isSuppressed();
            dialog.close();
            return bool;
        } catch (Exception e) {
            // low danger exception, ignore
        }
        return false;
    }

    public static final int getCode(String batchId) {
        beginSession(batchId);
        // beginSession only prints a creation failure, so dialog can still be null here and
        // getResult() would then throw.
        return dialog.getResult();
    }

    /**
     * Ends any previous session and creates the shared dialog if it does
     * not exist yet.
     */
    public static void beginSession(String batchId) {
        try {
            // in case the previous dialog session was not ended
            endDialogSession();
            // only created the first time
            if (dialog == null) {
                // make the dialog
                dialog = new Overlay(batchId);
            } // end of making the dialog if necessary
        } catch (Exception e) {
            e.printStackTrace();
        } // end of trying to make the dialog
    }

    /**
     * Free resources of the class.
     */
    public static void disposeAll() {
        try {
            endDialogSession();
            if (dialog != null) {
                // let the dialog free its resources
                dialog.dispose();
                // Clearing the reference makes the next beginSession build a fresh Overlay instead
                // of reusing the disposed one.
                dialog = null;
            } // end of if there is a dialog to free
        } catch (Exception e) {
            // not serious, move on
        } // end of trying to free the dialog
    }

    /**
     * reset a dialog in case it was active but left alive
     */
    public static final void resetSession() {
        try {
            if (dialog != null) {
                dialog.reset();
            }
        } catch (Exception e) {
            // Something happened, but we just want to skip to the next command
        }
    }

    /**
     * Asks the user a yes/no question. When dialogs are disabled the answer
     * is no.
     * @param title the title of the dialog
     * @param text the text of the question
     * @param yesChoice label for the yes button
     * @param noChoice label for the no button
     * @param parent the parent component
     * @param help help reference
     * @param callback not used
     * @param batchId the batch that directed the user here
     * @return the dialog's answer, false on failure or when dialogs are disabled
     */
    public static final boolean askYesNo(String title, String text, String yesChoice,
            String noChoice, Component parent, String help,
            CompletionListener callback, String batchId) {
        // A false result means dialogs are shown; any other result logs the question at trace
        // level 20 and answers no.
        if (false == GeneralUtil.initColorNames()) {
            try {
                // kill the current dialog session
                resetSession();
                // make dialogs
                beginSession(batchId);
                // Both branches pass true and null in the same places, so only the text differs.
                if (text == null) {
                    // show a placeholder if text is null
                    return dialog.askYesNo(title, "--------null--------", yesChoice, noChoice,
                            parent, true, help, batchId, null, false, false);
                } else {
                    return dialog.askYesNo(title, text,
                            yesChoice, noChoice, parent, true, help, batchId, null, false, false);
                }
            } catch (Exception exception) {
                // nothing to do since there is no dialog returned
                // so answer no
            }
        } else {
            // log the skipped yes/no dialog
            if (jiLogManager.isTrace(20)) {
                jiLogManager.logText(batchId, "Dialogs disabled: yes/no dialog " +
                        "(automatically answering no) " +
                        "title: " + title + ", text: " + text);
            }
        }
        // This is reached when dialogs are skipped or the dialog threw, and in both cases the
        // answer is no.
        return false;
    }

    /**
     * ask the user for a short line of input, return what they entered as a string
     * @param title the title of the dialog
     * @param size the length
     * @param xtraChars extra characters to be accepted as valid input
     * @param batchId the batch that directed the user here
     * @return the string input by the user
     */
    public static final String askInput(String title, int size,
            boolean[] xtraChars, String batchId) {
        // alloc a new dialog
        beginSession(batchId);
        // Unlike askYesNo, this does not check initColorNames and catches nothing, so exceptions
        // from the dialog reach the caller.
        return dialog.askInput(title, null, size, xtraChars, batchId);
    }
    /**
     * Shows a message dialog.
     * @param title the title of the dialog
     * @param phrase the message text
     * @param parent the parent component
     * @param help help reference
     * @param listener the listener
     * @param batchId the batch that directed the user here
     * @param insistResident passed on to the dialog
     */
    public static final void showMessage(String title, String phrase,
            Component parent, String help,
            CompletionListener listener, String batchId, boolean insistResident) {
        showMessageWithDetails(title, phrase, parent, help, listener, batchId, null, insistResident);
    }

    /**
     * Same as showMessage but with the ability to pass in details.
     */
    public static final void showMessageWithDetails(String title, String phrase,
            Component parent, String help,
            CompletionListener listener, String batchId, String details, boolean insistResident) {
        MessageDialogs.showMessageDialog(title, phrase, parent, help,
                listener, batchId, details, 0, false, insistResident);
    }

    /**
     * Shows a message dialog with optional details.
     *
     * @param details Details to be passed to the dialog.
     * @param suppressible passed on to the dialog when the phrase is not null
     */
    public static final ShutdownDialog showMessageDialog(String title, String phrase,
            Component parent, String help,
            CompletionListener listener, String batchId, String details, int closeSeconds, boolean suppressible, boolean insistResident) {
        // A suppressed DocumentViewer, the server status 200 filter and a "nullpointer" phrase all
        // return null without showing anything.
        if (false == GeneralUtil.initColorNames()) {
            try {
                if (parent instanceof DocumentViewer &&
                        ((DocumentViewer) parent).isDialogSuppressed()) {
                    // The exception is caught just below, so a suppressed viewer only gets a
                    // printed stack trace and a null result.
                    throw new Exception(phrase);
                }
                // kill any current dialog session
                resetSession();
                // The check is case-insensitive and order-free. "Server returned status 200" is
                // skipped, and so is any phrase that merely contains all three substrings.
                if (phrase != null &&
                        phrase.toLowerCase().indexOf("server") >= 0 &&
                        phrase.toLowerCase().indexOf("status") >= 0 &&
                        phrase.toLowerCase().indexOf("200") >= 0) {
                    // a server status 200 message is not shown
                    return null;
                }
                // alloc dialog
                beginSession(batchId);
                if (phrase == null) {
                    // A null phrase is passed through unchanged, and suppressible is forced to
                    // false.
                    return dialog.showMessage(title, phrase,
                            parent, closeSeconds, help, batchId, details,
                            false, insistResident);
                } else if (phrase.toLowerCase().indexOf("NullPointer".toLowerCase()) >= 0) {
                    return null;
                } else {
                    return dialog.showMessage(title, phrase,
                            parent, closeSeconds, help, batchId, details,
                            suppressible, insistResident);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // log the skipped message dialog
            if (jiLogManager.isTrace(20) ||
                    GeneralUtil.initColorNames()) {
                String logTxt;
                if (GeneralUtil.initColorNames()) {
                    logTxt = title + ": " + phrase;
                } else {
                    logTxt = "Dialogs disabled: message dialog " +
                            "title: " + title + ", text: " + phrase;
                }
                jiLogManager.logText(batchId, logTxt);
            }
        }
        return null;
    }

    /**
     * Shows an error message with the product title.
     *
     * @param phrase the message text
     * @param callback the listener, also used as parent if it is a component
     * @param batchId the batch that directed the user here
     */
    public static final void showError(String phrase,
            CompletionListener callback, String batchId) {
        // A listener that is also a Component doubles as the dialog parent.
        if (callback instanceof Component) {
            showMessage(ProductMessages.messageFor(batchId),
                    phrase, (Component) callback, null,
                    callback, batchId, false);
        } else {
            showMessage(ProductMessages.messageFor(batchId),
                    phrase, null, null, callback, batchId, false);
        }
    }

    /**
     * Shows a message dialog.
     * @param title the title of the dialog
     * @param phrase the message text
     * @param parent the parent component
     * @param closeSeconds passed on to the dialog
     * @param help help reference
     * @param listener the listener
     * @param batchId the batch that directed the user here
     */
    public static final void showMessageAt(String title, String phrase,
            Component parent, int closeSeconds, String help,
            CompletionListener listener, String batchId) throws Exception {
        showMessageChecked(title, phrase, parent, closeSeconds, help, listener,
                batchId, false);
    }

    /**
     * Shows a message dialog.
     *
     * @param title the title of the dialog
     * @param phrase the message text
     * @param parent the parent component
     * @param closeSeconds passed on to the dialog
     * @param help help reference
     * @param listener the listener
     * @param batchId the batch that directed the user here
     * @param insistDialogs if true, server status 200 messages are shown too
     */
    public static final void showMessageChecked(String title, String phrase,
            Component parent, int closeSeconds, String help, CompletionListener listener,
            String batchId, boolean insistDialogs) throws Exception {
        // No try block is used here, so exceptions from the dialog propagate to the caller as the
        // throws clause allows.
        if (false == GeneralUtil.initColorNames()) {
            // The session is reset before the filters, so even a skipped message clears the
            // current dialog.
            resetSession();
            // insistDialogs bypasses only the status 200 filter. Phrases containing "nullpointer"
            // are still not shown.
            if (phrase != null && !insistDialogs &&
                    phrase.toLowerCase().indexOf("server") >= 0 &&
                    phrase.toLowerCase().indexOf("status") >= 0 &&
                    phrase.toLowerCase().indexOf("200") >= 0) {
                // a server status 200 message is not shown
                return;
            }
            // alloc the dialog
            beginSession(batchId);
            // Unlike showMessageDialog, a null phrase is replaced by a visible placeholder here.
            if (phrase == null) {
                // show a placeholder if there is no phrase
                dialog.showMessage(title, "--------null--------", parent,
                        closeSeconds, help, batchId, null, false, false);
            } else if (phrase.toLowerCase().
                    indexOf("NullPointer".toLowerCase()) < 0) {
                // make the dialog
                dialog.showMessage(title, phrase, parent, closeSeconds,
                        help, batchId, null, false, false);
            }
        } else {
            // log the skipped message dialog
            if (jiLogManager.isTrace(20)) {
                jiLogManager.logText(batchId, "Dialogs disabled: " +
                        "message dialog title: " + title +
                        ", text: " + phrase);
            }
        }

    }

    /**
     * Shows a color selection dialog.
     *
     * @param title the title of the dialog
     * @param batchId the batch that directed the user here
     * @return the selected color, or null on failure or when dialogs are disabled
     */
    public static final java.awt.Color chooseColor(String title, Component source,
            CompletionListener listener, java.awt.Color initial,
            boolean allowClear, boolean allowAutomatic,
            boolean useHex, boolean compact, String batchId) {
        if (false == GeneralUtil.initColorNames()) {
            try {
                // get rid of dialogs
                resetSession();
                // make dialogs
                beginSession(batchId);
                // colorPicked is cleared before each selection so that a value left from an
                // earlier call does not carry over.
                colorPicked = false;
                java.awt.Color color = dialog.chooseColor(title, source,
                        listener, initial, allowClear,
                        allowAutomatic, useHex, compact, batchId);
                // colorAccepted is only updated when the dialog returns normally. After an
                // exception it keeps the previous selection's value.
                colorAccepted = dialog.isColorAccepted();
                return color;
            } catch (Exception exception) {
                // nothing to do since there is no dialog returned
            }
        } else {
            // log the skipped color selection
            if (jiLogManager.isTrace(20)) {
                jiLogManager.logText(batchId, "Dialogs disabled: attempt " +
                        "to open color selection with title: " + title +
                        " ignored");
            }
        }
        // failed to actually have a selection
        return null;
    }


    /**
     * Asks the user for text input.
     * @param title the title of the dialog
     * @param batchId the batch that directed the user here
     * @return the text entered
     */
    public static final String askText(String title,
            String label, String confirmMessage, boolean multiLine,
            boolean allowAltKey, String batchId, int columns,
            char echoChar, boolean allowEmpty,
            boolean modal, InputCallback callback,
            boolean centered, int selectedIndex) {
        return askTextAt(title, label, confirmMessage, multiLine, allowAltKey,
                batchId, columns, echoChar,
                allowEmpty, modal, callback, centered,
                selectedIndex, null, null);
    }

    /**
     * Asks the user for text input.
     * @param title the title of the dialog
     * @param batchId the batch that directed the user here
     * @param editComponent the component to position this dialog at
     * @param pos the point to position this dialog at
     * @return the text entered
     */
    public static final String askTextAt(String title,
            String label, String confirmMessage, boolean multiLine,
            boolean allowAltKey, String batchId, int columns,
            char echoChar, boolean allowEmpty,
            boolean modal, InputCallback callback,
            boolean centered, int selectedIndex, Component editComponent,
            Point pos) {
        return askTextAtPoint(title, label, confirmMessage, multiLine,
                allowAltKey, batchId, columns, echoChar,
                allowEmpty, modal,
                callback, centered,
                selectedIndex, editComponent, null, pos);
    }

    /**
     * Asks the user for text input.
     * @param title the title of the dialog
     * @param batchId the batch that directed the user here
     * @param editComponent the component to position this dialog at
     * @param parentPanel passed on to the dialog
     * @param pos the point to position this dialog at
     * @return the text entered
     */
    public static final String askTextAtPoint(String title,
            String label, String confirmMessage, boolean multiLine,
            boolean allowAltKey, String batchId, int columns,
            char echoChar, boolean allowEmpty,
            boolean modal, InputCallback callback,
            boolean centered, int selectedIndex, Component editComponent,
            BasePanel parentPanel, Point pos) {

        // alloc a new dialog
        beginSession(batchId);
        // The literal true and 0 are fixed for every caller of the askText family. No
        // initColorNames check or catch is applied, so dialog failures propagate.
        return dialog.askText(title, label, confirmMessage, editComponent, multiLine,
                allowAltKey, batchId, columns,
                echoChar, true, allowEmpty, modal,
                callback, centered, selectedIndex, 0, parentPanel, pos);
    }

    /**
     * Helper to centrally manage a catch block.
     * @param e the exception
     * @param title the title (can be null)
     * @param batchId for logging the exception
     */
    public static final void showException(Exception e, String title,
            Component parent, CompletionListener listener, String batchId) {
        try {
            jiLogManager.handleException(batchId, e);
            // toString() includes the exception class name, e.g. "java.io.IOException: server
            // status 200", so the filter sees both the class name and the message.
            String str = e.toString();
            if (str.toLowerCase().indexOf("server") >= 0 &&
                    str.toLowerCase().indexOf("status") >= 0 &&
                    str.toLowerCase().indexOf("200") >= 0) {
                // a server status 200 message is not shown
                return;
            }

            // message 311 prefixes the title
            String prefix = Messages.getMessage(311, batchId);
            if (prefix != null) {
                prefix = GeneralUtil.trim(prefix);
                if (prefix.length() > 0) {
                    title = prefix + " : " + (title == null ? ProductMessages.messageFor(batchId) : title);
                }
            }
            // When message 311 is null or blank, the product title replaces a null title here.
            if (title == null) {
                title = ProductMessages.messageFor(batchId);
            }
            // Exceptions whose text contains "nullpointer" are logged by handleException but never
            // shown.
            if (e.toString().toLowerCase().indexOf(
                    "NullPointer".toLowerCase()) < 0) {
                MessageDialogs.showMessage(title, e.toString(),
                        parent, null, listener, batchId, false);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Helper to centrally manage a catch block.
     * @param exception the exception
     * @param title the title
     * @param parent the parent component
     * @param closeSeconds passed on to the dialog
     * @param batchId for logging the exception
     */
    public static final void showExceptionAt(Exception exception, String title,
            Component parent, int closeSeconds, CompletionListener listener, String batchId) {
        showExceptionDetails(exception, title, null, parent, closeSeconds, listener, batchId);
    }

    /**
     * Helper to centrally manage a catch block.
     * @param e the exception
     * @param title the title
     * @param details details appended to the message
     * @param window the parent component
     * @param closeSeconds passed on to the dialog
     * @param batchId for logging the exception
     */
    public static final void showExceptionDetails(Exception e, String title, String details,
            Component window, int closeSeconds, CompletionListener listener, String batchId) {
        try {
            jiLogManager.handleException(batchId, e);
            // set up the name
            String prefix = Messages.getMessage(311, batchId);
            // Unlike showException, the prefix is not trimmed and is compared directly with "".
            // Any exception in this block ends the method silently.
            if (!prefix.equals("")) {
                title = prefix + " : " + title;
            }
            // Details follow a blank line, e.g. "java.io.IOException: x" plus details "y" gives
            // "java.io.IOException: x\n\ny".
            String message = e.toString() + (GeneralUtil.isEmpty(details) ? "" : "\n\n" + details);
            // showMessageAt passes insistDialogs false, so the status 200 and "nullpointer"
            // filters still apply to the combined text.
            showMessageAt(title, message,
                    window, closeSeconds, null,
                    listener, batchId);
        } catch (Exception ex) {
            // simple catch and exit out
        }

    }

    /**
     * answers the dialog's result of the last color selection
     */
    public static final boolean isColorAccepted() {
        // This reports the last successful chooseColor call only, because failed calls leave the
        // value unchanged.
        return colorAccepted;
    }

    public static final boolean askYesNoSimple(String title, String phrase, Component parent,
            CompletionListener listener, String batchId) {
        // Null labels are passed through, so the dialog chooses the button texts.
        return askYesNoWithTitles(title, phrase, null, null, parent,
                listener, batchId);
    }

    public static final boolean askYesNoWithTitles(String title, String phrase,
            String yesChoice, String noChoice, Component parent,
            CompletionListener listener, String batchId) {
        return askYesNo(title, phrase, yesChoice, noChoice,
                parent, null, listener, batchId);
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final boolean isSuppressed() {
        return suppressed;
    }

    public static final void incrementDepth() {
        depth++;
    }

    public static final void decrementDepth() {
        depth--;
    }

    public static final void setSuppressed(boolean bool) {
        suppressed = bool;
    }

    public static final void setEnabled(boolean bool) {
        enabled = bool;
    }

    public static final void setColorPicked(boolean bool) {
        colorPicked = bool;
    }

    public static final void showMessageSimple(String title, String phrase,
            CompletionListener listener, String batchId) {
        // A listener that is also a Component is used as the parent, the same as in showError.
        if (listener instanceof Component) {
            showMessage(title, phrase, (Component) listener, null,
                    listener, batchId, false);
        } else {
            showMessage(title, phrase, null, null, listener, batchId, false);
        }
    }
}
