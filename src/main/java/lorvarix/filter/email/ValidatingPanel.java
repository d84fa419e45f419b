/*
 * A panel that lets other threads wait until a running validate has finished. validate does its
 * layout while holding the panel's monitor. waitForValidate only enters and leaves that monitor,
 * so it blocks until any validate in progress ends.
 */
package lorvarix.filter.email;

import javax.swing.JPanel;

import app.document.DocumentParameters;
import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

public class ValidatingPanel extends JPanel {
  
  private boolean validating;
  private String logName = null;

  public ValidatingPanel(String logName) {
    this.logName = logName;
    validating = false;
  }
  
  @Override
  public void validate() {
    if (jiLogManager.isTrace(33))
      jiLogManager.logText(logName,this.getClass().getName()+".validate().");
    // The flag is set and cleared inside the lock; outside it, it is read only for the trace
    // message.
    synchronized (this) {
      validating = true;
      super.validate();
      validating = false;
      if (jiLogManager.isTrace(33))
        jiLogManager.logText(logName,this.getClass().getName()+".validate(): validation completed.");
      notifyAll();
    }
  }
  
  public void waitForValidate() {
    // On macOS without USE_FILE_URLS the wait is skipped and the call returns at once.
    boolean bypassInMacOs = !DocumentParameters.isEnabled(logName, DocumentParameters.USE_FILE_URLS) && PlatformInfo.isMacOs(logName);
    if (!bypassInMacOs) {
      long start = System.currentTimeMillis();
      if (jiLogManager.isTrace(33))
        jiLogManager.logText(null,this.getClass().getName()+".waitForValidate(): validation in progress = "+ validating);
        synchronized (this) {
          if (jiLogManager.isTrace(33))
            jiLogManager.logText(null,this.getClass().getName()+".waitForValidate(): waited " + (System.currentTimeMillis() - start) + "ms.");
        }
    }
  }

  public void notifyWaiters() {
    synchronized (this) {
      notifyAll();
    }
  }
  
}
