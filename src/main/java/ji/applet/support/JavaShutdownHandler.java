package ji.applet.support;

import java.awt.Window;

import ji.ext.Callback;
import ji.ext.HangEventQueuePatch;
import valritor.logging.jiLogManager;

/**
 * Shutdown target for an applet in a container whose window Java itself controls, so the
 * shutdown dialogs are shown as Java dialogs over that window. It passes the shutting-down flag to
 * the event queue patch, when one is installed, and runs its callback once on dispose.
 */
public class JavaShutdownHandler implements ShutdownTarget
  {
    /**
     * Container types: none when the applet sits in no window, a frame of its own (the standalone
     * window or an applet host), the embedded frame of a browser plug-in. Types 3 and 5 name the
     * Internet Explorer containers, which no runtime here can host.
     */
    public static final int CONTAINER_UNKNOWN = 0;
    public static final int CONTAINER_FRAME = 1;
    public static final int CONTAINER_PLUGIN = 2;

    private final String logName;
    private final int containerType, containerVersion;
    private Window window;
    private HangEventQueuePatch eventQueuePatch = null;
    private Callback callback = null;

    public JavaShutdownHandler(String logName, Window window, int containerType, int containerVersion)
      {
        this.logName = logName;
        this.window = window;
        this.containerType = containerType;
        this.containerVersion = containerVersion;
        AppletLog.trace(logName, "Java shutdown handler for container "+containerType+", version "+containerVersion);
      }

    /**
     * The containers that show Java windows: a frame of the applet's own and a plug-in's embedded
     * frame.
     */
    public static boolean isContainerSupported(int containerType, int containerVersion, String logName)
      {
        boolean supported = containerType == CONTAINER_FRAME || containerType == CONTAINER_PLUGIN;
        AppletLog.trace(logName, "Java shutdown handler supports container "+containerType+" ("+containerVersion+"): "+supported);
        return supported;
      }

    /**
     * Dialogs can be shown while the handler still holds the container's window.
     */
    public boolean isSupported()
      {
        return window != null;
      }

    public void setCallback(Callback callback)
      {
        this.callback = callback;
      }

    public void setEventQueuePatch(HangEventQueuePatch patch)
      {
        this.eventQueuePatch = patch;
      }

    /**
     * Drops the window without running the callback.
     */
    public void detach()
      {
        window = null;
      }

    public void dispose()
      {
        try
          {
            window = null;
            eventQueuePatch = null;
          } finally
          {
            Callback c = callback;
            callback = null;

            try
              {
                if (c != null)
                  c.onDispose();
              } catch (Throwable t)
              {
                jiLogManager.handleException(logName, t);
              }
          }
      }

    public void setShuttingDown(boolean b)
      {
        if (eventQueuePatch != null)
          eventQueuePatch.setShuttingDown(b);
      }
  }
