/*
 * Wraps the base shutdown dialog for a conversation, with one constructor per owner type, Frame or
 * Dialog, passing the conversation name through unchanged.
 */
package ji.conversation.ui;

import java.awt.Dialog;
import java.awt.Frame;

import ji.v1base.ShutdownDialog;

/**
 * ConversationDialog is a dialog of a conversation that can dispose() itself.
 */
public class ConversationDialog extends ShutdownDialog {
    
    public ConversationDialog(String conversationName, Frame owner, String title, boolean modal){
        super(conversationName, owner, title, modal);
    }
    
    public ConversationDialog(String conversationName, Dialog owner, String title, boolean modal){
        super(conversationName, owner, title, modal);
    }
    
    /**
     * Always returns null; no dialog name is stored here.
     */
    public String getDialogName(){
        return null;
    }
    
    /**
     * Calls the inherited dispose directly, so callers can close the dialog through this method.
     */
    public void doDispose(){
        super.dispose();
    }
}
