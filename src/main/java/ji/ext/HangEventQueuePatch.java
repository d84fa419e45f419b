package ji.ext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

import ji.applet.support.AppletLog;

/**
 * Event queue pushed in front of the system queue on the runtimes whose event dispatch can hang
 * while an applet shuts down. Until then it dispatches every event unchanged. Once told that the
 * applet is shutting down, it drops the events of components inside the applet's window, which
 * are being torn down, and still dispatches all others.
 */
public class HangEventQueuePatch extends EventQueue
  {
    private final String logName;
    private Window window;
    private volatile boolean shuttingDown = false;

    public HangEventQueuePatch(String logName, Window window)
      {
        this.logName = logName;
        this.window = window;
      }

    public void setShuttingDown(boolean b)
      {
        AppletLog.trace(logName, "Event queue patch: shutting down = "+b);
        shuttingDown = b;
      }

    @Override
    protected void dispatchEvent(AWTEvent event)
      {
        if (shuttingDown && window != null && event.getSource() instanceof Component)
          {
            Component c = (Component)event.getSource();

            if (c == window || window.isAncestorOf(c))
              {
                AppletLog.trace(logName, "Event queue patch: dropping event "+event.getID());
                return;
              }
          }

        super.dispatchEvent(event);
      }
  }
