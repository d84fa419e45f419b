package ji.applet.support;

import valritor.logging.jiLogManager;

/**
 * The applet support trace: one (id, message) line in the log of the given id, written while
 * trace 2 or trace 31 is on.
 */
public class AppletLog
  {
    public static void trace (String handlerName, String msg)
      {
        if (jiLogManager.isTrace(2) || jiLogManager.isTrace(31))
          jiLogManager.logText(handlerName,msg);
      }
  }
