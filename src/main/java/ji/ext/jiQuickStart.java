package ji.ext;

import app.applet.jiApplet;
import app.document.DocumentParameters;
import app.util.ConfigStore;
import ji.applet.support.AppletLog;

/**
 * Drives the native quick start helper, which keeps a viewer loaded between pages. That helper is
 * not part of this program, so quick start reports itself unavailable: it is never enabled, and
 * no instance can be made.
 */
public class jiQuickStart
  {
    private boolean stopping = false;

    /**
     * Builds the helper for the applet; it fails, as the native helper is missing.
     */
    public jiQuickStart(jiApplet applet, String logName, boolean useJVM, boolean secondary) throws Exception
      {
        AppletLog.trace(logName, "QuickStart: native helper not available");
        throw new Exception("The native quick start helper is not available");
      }

    /**
     * Whether the native quick start helper can be used.
     */
    public static boolean isAvailable(String logName)
      {
        return false;
      }

    /**
     * Quick start is enabled when the helper is available and the setting asks for it.
     */
    public static boolean isEnabled(String logName)
      {
        return isAvailable(logName) && ConfigStore.getBoolean(DocumentParameters.QUICKSTART_ENABLED, logName);
      }

    /**
     * Registers the applet of this log name as the main quick start window with the helper; without
     * the helper there is nothing to register with.
     */
    public static void registerMainWindow(String logName)
      {
        AppletLog.trace(logName, "QuickStart: no helper to register the main window with");
      }

    public boolean isLinkedToDll()
      {
        return false;
      }

    public boolean isBrowserSupported()
      {
        return false;
      }

    public void start(boolean wait, boolean secondary)
      {
      }

    public void setStopping(boolean b)
      {
        stopping = b;
      }

    public void releaseResources(String logName)
      {
      }
  }
