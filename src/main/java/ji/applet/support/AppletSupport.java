package ji.applet.support;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.StringTokenizer;

import app.applet.jiApplet;
import app.util.PlatformInfo;
import ji.ext.HangEventQueuePatch;
import valritor.logging.jiLogManager;

/**
 * What the applet learns about the container that hosts it, and the shutdown support it installs
 * there.
 *
 * The container types are JavaShutdownHandler's. The container version is that of the Java
 * plug-in, or of the runtime outside a plug-in, as major*10+minor: 13 for 1.3, 170 for 17.
 */
public class AppletSupport
  {
    /**
     * Creates the JavaScript shutdown handler in the page window and installs it there; null when
     * there is no page window or the handler cannot be created or installed.
     */
    public static ShutdownTarget createJsShutdownHandler(String logName, Applet applet, jiApplet owner, Object window, int containerVersion)
      {
        AppletLog.trace(logName, "Creating JS shutdown handler for "+applet+" in container version "+containerVersion);
        JsShutdownHandler handler = JsShutdownHandler.create(logName, owner, window);

        if (handler != null && !handler.install())
          {
            AppletLog.trace(logName, "JS shutdown handler not installed");
            handler.dispose();
            handler = null;
          }

        return handler;
      }

    /**
     * The window that holds the applet, or null.
     */
    public static Window findParentWindow(String logName, Applet applet)
      {
        Component c = applet;

        while (c != null && !(c instanceof Window))
          c = c.getParent();

        AppletLog.trace(logName, "Parent window: "+c);
        return (Window)c;
      }

    public static int getContainerType(String logName, Window window)
      {
        int type = JavaShutdownHandler.CONTAINER_UNKNOWN;

        if (window != null)
          {
            if (window.getClass().getName().indexOf("EmbeddedFrame") > -1)
              type = JavaShutdownHandler.CONTAINER_PLUGIN;
            else if (window instanceof Frame)
              type = JavaShutdownHandler.CONTAINER_FRAME;
          }

        AppletLog.trace(logName, "Container type: "+type+" ("+(window == null ? null : window.getClass().getName())+")");
        return type;
      }

    public static int getContainerVersion(int containerType, Window window, String logName)
      {
        String version = PlatformInfo.getJavaPluginVersion(logName);

        if (version == null)
          version = PlatformInfo.getJavaVersion(logName);

        int code = 0;

        if (version != null)
          {
            StringTokenizer st = new StringTokenizer(version, "._-+");

            try
              {
                int major = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
                int minor = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
                code = major*10+minor;
              } catch (NumberFormatException e)
              {
                jiLogManager.handleException(logName, e);
              }
          }

        AppletLog.trace(logName, "Container version: "+code+" ("+version+")");
        return code;
      }

    /**
     * The 1.3 plug-in can hang its event dispatch while an applet shuts down.
     */
    public static boolean isHangFixNeeded(int containerType, int containerVersion)
      {
        return containerType == JavaShutdownHandler.CONTAINER_PLUGIN && containerVersion == 13;
      }

    /**
     * Pushes the event queue patch for the applet's window and hands it to the applet.
     */
    public static void installHangFix(String logName, int containerType, Window window, jiApplet applet)
      {
        try
          {
            HangEventQueuePatch patch = new HangEventQueuePatch(logName, window);
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(patch);
            applet.java_1_3_hangEventQueuePatch = patch;
            AppletLog.trace(logName, "Event queue patch installed for container type "+containerType);
          } catch (Exception e)
          {
            AppletLog.trace(logName, "Event queue patch not installed: "+e.getMessage());
            jiLogManager.handleException(logName, e);
          }
      }
  }
