package ji.ext;

import java.applet.Applet;
import java.awt.Container;

import ji.applet.support.AppletLog;

/**
 * Callback for the containers of Internet Explorer, which keep a destroyed applet in their window:
 * once the shutdown target is disposed, the applet is taken out of the container that holds it.
 */
public class IeShutdownListener implements Callback
  {
    private Applet applet;
    private final String logName;

    public IeShutdownListener(Applet applet, String logName)
      {
        this.applet = applet;
        this.logName = logName;
      }

    public void onDispose()
      {
        Applet a = applet;
        applet = null;

        if (a != null)
          {
            Container parent = a.getParent();

            if (parent != null)
              {
                AppletLog.trace(logName, "IE shutdown listener: removing the applet from its container");
                parent.remove(a);
              }
          }
      }
  }
