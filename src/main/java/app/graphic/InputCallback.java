/*
 * Callback hooks an InputDialog fires when built, when closed with its text and cancel flag, on
 * focus changes, and on destruction.
 */
package app.graphic;

import java.awt.event.FocusEvent;

public interface InputCallback
{
   public void onInitialized(InputDialog src);
   public void onClosed(InputDialog src, String result, boolean cancelled);
   public void onFocusGained(InputDialog src, FocusEvent ev);
   public void onFocusLost(InputDialog src, FocusEvent ev);
   public void onDestroy();
}
