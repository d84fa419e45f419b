/*
 * Connects the applet's shutdown handling to a JavaScript handler in the browser page. create()
 * loads the shutdown script once (cached statically), evaluates it in the window and builds an
 * instance; the constructor fetches the page's handler object and hands it a proxy of the applet.
 * When onBeforeUnload is called, a ShutdownCommand is queued and its DialogHandler is registered
 * in DialogRegistry under the handler id. The shutdown side then posts messages into that
 * DialogHandler while the caller blocks in awaitDialogResult on the same monitor, receiving each
 * message in turn and passing answers back through onBeforeUnloadResponse until the command
 * finishes or a timeout expires.
 */
package ji.applet.support;

import java.applet.Applet;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import app.applet.jiApplet;
import app.document.DocEvent;
import app.document.DocumentParameters;
import ji.ext.Callback;
import app.graphic.DialogRegistry;
import version.res.LocaleSupport;
import version.res.MessageFile;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import netscape.javascript.JSObject;
import valritor.logging.jiLogManager;
import valritor.util.AnnotationManager;
import valritor.util.Decoder;
import valritor.util.DecoderException;

/**
 * Shutdown target that installs a JavaScript shutdown handler in the browser
 * window and hands the shutdown dialog messages over to it, so that they can
 * be shown by the page.
 */

public class JsShutdownHandler implements ShutdownTarget
  {
    /**
     * JS Shutdown script
     */

    static String shutdownScript = null;
    /**
     * The page-side handler returned by getShutdownHandler. It is null until the constructor
     * succeeds and again after dispose or detach; most methods that call into JS skip their work
     * while it is null.
     */
    Object handlerObject = null;
    JSObject jsWindow = null;
    /**
     * Notified once from dispose, then dropped.
     */
    private Callback callback;
    String handlerId;
    /**
     * Records the outcome of the last install() call.
     */
    private boolean installed = false;
    /**
     * Applet proxy handed to the page; this object releases it in dispose.
     */
    private jiAppletProxyStub proxyStub = null;
    /**
     * Command queued by onBeforeUnload; the command's own cleanup sets this back to null.
     */
    private ShutdownCommand dialog;

    public boolean isSupported()
    {
      return false;
    }

    /**
     * Load the shutdown script for the JS handler, trying several ways to
     * retrieve it from the JAR file through the classloader
     */

    private static synchronized String loadShutdownScript (Applet baseApplet, String s)
      {
        // The method is synchronized and the result is cached in a static field, so once a script
        // has been read it is reused. A failed attempt leaves the field null, and the next call
        // tries again.
        if (shutdownScript == null)
          {
            if (baseApplet!=null)
              {
                AppletLog.trace(s, "Attemping to retrieve JS code using class: "+baseApplet.getClass());
                InputStream i = null;
                BufferedReader r = null;

                /* attempt to obtain the v1 script using the class loader */

                if (PlatformInfo.isRunningUnderTest() && (baseApplet.getClass()!=null) && (baseApplet.getClass().getClassLoader()!=null))
                  {
                    // Under test, the v1 resource is tried first while holding the class loader's
                    // monitor, then once more without it.
                    synchronized(baseApplet.getClass().getClassLoader())
                      {
                        i = baseApplet.getClass().getResourceAsStream("/ji/applet/support/shutdownhandler.v1");
                      }
                  }

                /* try again without synchronizing on the class loader */

                if (PlatformInfo.isRunningUnderTest() && i==null)
                  i = baseApplet.getClass().getResourceAsStream("/ji/applet/support/shutdownhandler.v1");

                /* fall back to the plain development script */

                if ( (!PlatformInfo.isRunningUnderTest()) && (i==null))
                  {
                    // Outside test runs the v1 resource is never tried, so i is still null here
                    // and the plain script is read without decoding.
                    AppletLog.trace(s, "Retrieving JS code dev ...");
                    i = baseApplet.getClass().getResourceAsStream("/ji/applet/support/shutdownhandler.js");
                  }
                /* decode the v1 script */

                else if (i!=null)
                  {
                    // Under test, the v1 resource is read fully into memory, passed through
                    // Decoder and replaced by a stream over the result, so the line processing
                    // below treats both sources alike. A decoding or read failure nulls the stream
                    // and leaves the script unset.
                    AppletLog.trace(s, "Retrieving JS code ...");
                    ByteArrayOutputStream bo = new ByteArrayOutputStream(10000);
                    try
                      {
                        byte[] b = new byte[1024];
                        int bytesRead = -1;

                        while ((bytesRead=i.read(b))>-1)
                          {
                            bo.write(b, 0, bytesRead);
                          }

                        bo.close();
                        byte[]d = Decoder.decode(bo.toByteArray(), "sh", new AnnotationManager(), s);
                        i = new ByteArrayInputStream(d);
                      } catch (DecoderException e)
                    {
                      jiLogManager.handleException(s, e);
                      i = null;
                    } catch (IOException e)
                    {
                      jiLogManager.handleException(s, e);
                      i = null;
                    }
                  } else AppletLog.trace(s, "Failure retrieving JS v1 code");

                if (i!=null)
                  {
                    try
                      {
                        r = new BufferedReader(new InputStreamReader(i));
                        String line = null;
                        StringBuffer code = new StringBuffer(10000);

                        // With keepNewlines configured, line breaks are kept and indentation is
                        // left alone; otherwise the script is joined onto a single line.
                        boolean b = false;

                        if (ConfigStore.getBoolean(DocumentParameters.keepNewlines, s))
                          b = true;

                        while ((line = r.readLine())!=null)
                          {
                            String l2 = null;

                            // Whole-line comments are dropped, and everything from the first //
                            // onward is cut from other lines. Without keepNewlines, "      run();
                            // // go" becomes "run(); " once triple spaces are removed.
                            if ((l2 = line).indexOf("//")>-1)
                              {
                                if (l2.indexOf("//")==0)
                                  continue;

                                l2 = l2.substring(0, l2.indexOf("//"));
                              }

                            if (!b)
                              l2 = GeneralUtil.replace(l2, "   ", "");

                            code.append(l2);

                            if ((b))
                              code.append("\n");

                            // A space follows every line so that joined statements stay separated.
                            code.append(" ");
                          }

                        shutdownScript = code.toString();
                      } catch (IOException ex)
                    {
                      AppletLog.trace(s, "Can't retrieve JS code: "+ex.getMessage());
                      shutdownScript = null;
                      jiLogManager.handleException(s, ex);
                    } finally
                    {
                      try
                        {
                          if (r!=null)
                            r.close();

                          if (i!=null)
                            i.close();
                        } catch (IOException e)
                      {
                        jiLogManager.handleException(s, e);
                      }
                    }
                  } else
                    AppletLog.trace(s, "Can't retrieve JS code (null InputStream)");
              } else AppletLog.trace(s, "No base applet");
          }

        return shutdownScript;
      }

    /**
     * Create and return a new instance if the current browser allows it
     */

    public static JsShutdownHandler create(String handlerId, jiApplet baseApplet, Object windowObject)
      {
        // Only a JSObject window can run the script. Any other window object, a missing script, or
        // any failure while evaluating or constructing yields null, so callers must handle a null
        // result.
        if (windowObject instanceof JSObject)
          {
            String script = loadShutdownScript(baseApplet, handlerId);

            if (script!=null)
              {
                try
                  {
                    JSObject window = (JSObject)windowObject;

                    if (script!=null)
                      window.eval(script);

                    return new JsShutdownHandler(handlerId, window, baseApplet);
                  } catch (Throwable e)
                  {
                    AppletLog.trace(handlerId, "Installation of JS shutdown handler failed: "+e.getMessage());
                    jiLogManager.handleException(handlerId, e);
                  }
              } else AppletLog.trace(handlerId, "Installation of JS shutdown handler failed: Handler not initialized");
          } else AppletLog.trace(handlerId, "Installation of JS shutdown handler failed: Applet window is not valid");

        return null;
      }

    /**
     * Calling getShutdownHandler with the window as both environment and target skips the _proxy
     * renaming, so the page function receives the handler id directly. A null result throws, which
     * create() reports as a failed installation; failures while passing the applet proxy are only
     * logged.
     */
    public JsShutdownHandler(String handlerId, JSObject windowObject, jiApplet baseApplet) throws Exception
      {
        this.handlerId = handlerId;
        this.jsWindow = windowObject;
        Object h = JsCallBridge.call(jsWindow, jsWindow, "getShutdownHandler", new String[] { handlerId }, handlerId);

        if (h!=null)
          {
            AppletLog.trace(handlerId, "Obtained JS shutdown handler object: "+h);

            try
              {
                proxyStub = new jiAppletProxyStub(baseApplet);
                installApplet(proxyStub);

                if (!proxyStub.installed())
                  AppletLog.trace(handlerId, "Could not set applet on shutdown object");
              } catch (Throwable b)
              {
                AppletLog.trace(handlerId, "Could not set applet on shutdown object: "+b.getMessage());
              }

            this.handlerObject = h;

            DialogRegistry.take(handlerId);

            // The configured flag only chooses the type code of the queued command. Either way the
            // command carries a DialogHandler that draws on the applet's Graphics, or on none when
            // there is no applet.
            if (ConfigStore.getBoolean(DocumentParameters.useShutdownCommand, handlerId))
              {
                AppletLog.trace(handlerId, "Using shutdown command to prevent JRE unload");
                dialog = new ShutdownCommand(156, new DialogHandler(handlerId, baseApplet!=null?baseApplet.getGraphics():null));
              } else
                {
                  AppletLog.trace(handlerId, "Using close command");
                  dialog = new ShutdownCommand(0, new DialogHandler(handlerId, baseApplet!=null?baseApplet.getGraphics():null));
                }
          } else
            {
              AppletLog.trace(handlerId, "Shutdown handler not retrieved");
              throw new Exception("Unable to obtain shutdown handler");
            }
      }

    public void setDebug(boolean b)
      {
        invokeWithBoolean("setDebug", b);
      }

    public void setShuttingDown(boolean b)
      {
        invokeWithBoolean("setAppletShuttingDown", b);
      }

    /**
     * Gives the page a reference to the applet proxy. A Boolean true from setAppletObject means it
     * is done. A non-Boolean result triggers a fallback that writes the applet member of
     * handlerList[handlerId] directly and reads it back to confirm. A Boolean false counts as
     * failure without trying the fallback. pingApplet is sent through the dispatch path only on
     * success.
     */
    private void installApplet (jiAppletProxyStub appletRef)
      {
        if (jsWindow!=null)
          {
            try
              {
                AppletLog.trace(handlerId, "Setting applet");
                boolean success = false;

                Object setResult = jsWindow.call("setAppletObject", handlerId, appletRef);

                if (setResult instanceof Boolean)
                  {
                    if (((Boolean)setResult).booleanValue())
                      {
                        success = true;
                        AppletLog.trace(handlerId, "Setting applet successful");
                      }
                  } else
                    {
                      // set the applet directly on the handler entry in the handler list

                      AppletLog.trace(handlerId, "Trying alternative method to set applet object");
                      Object handlerList = jsWindow.getMember("handlerList");

                      if (handlerList instanceof JSObject)
                        {
                          Object shutdownHandlerEntry = ((JSObject)handlerList).getMember(handlerId);

                          if (shutdownHandlerEntry instanceof JSObject)
                            {
                              ((JSObject)shutdownHandlerEntry).setMember("applet", appletRef);
                              Object test = ((JSObject)shutdownHandlerEntry).getMember("applet");

                              if (test!=null)
                                {
                                  success = true;
                                  AppletLog.trace(handlerId, "Successfully set applet object on shutdown handler");
                                } else AppletLog.trace(handlerId, "Couldn't set applet object on shutdown handler");

                            } else
                              AppletLog.trace(handlerId, "Couldn't find shutdown handler for id "+handlerId);

                        } else AppletLog.trace(handlerId, "Couldn't find shutdown handler list inside parent window");
                    }

                try
                  {
                    if (success)
                      JsCallBridge.call(jsWindow, handlerObject, "pingApplet", null, handlerId);
                  } catch (Throwable t)
                  {
                    jiLogManager.handleException(handlerId, t);
                  }
              } catch (Throwable th)
              {
                AppletLog.trace(handlerId, "Unable to set applet");
              }
          } else AppletLog.trace(handlerId, "Unable to set debug handler (window null)");
      }

    public void setUseOnUnload(boolean b)
      {
        invokeWithBoolean("setUseOnUnload", b);
      }

    /** asks the browser window whether it is Internet Explorer */

    boolean isIE() throws Exception
      {
        // Only a Boolean answer is returned. A null window, a null result or any other type falls
        // through to the exception, so callers cannot mistake an unknown answer for false.
        if (jsWindow!=null)
          {
            AppletLog.trace(handlerId, "Calling isIE()");
            Object callResult = JsCallBridge.call(jsWindow, jsWindow, "isIE", new String[] { }, handlerId);

            if (callResult instanceof Boolean)
              {
                boolean answer = ((Boolean)callResult).booleanValue();
                AppletLog.trace(handlerId, "Result: "+answer);
                return answer;
              } else if (callResult!=null) AppletLog.trace(handlerId, "Result: "+callResult+" ("+callResult.getClass()+")");
            else AppletLog.trace(handlerId, "Result: null");
          } else AppletLog.trace(handlerId, "Window is null");

        throw new Exception("Can't determine IE");
      }

    /**
     * Booleans are sent as the strings "true" or "false"; in eval mode they reach the page as
     * quoted string literals. Nothing is sent when the handler or window is missing, and failures
     * are logged rather than thrown, so the public setters never fail for the caller.
     */
    private void invokeWithBoolean(String name, boolean b)
      {
        if (handlerObject!=null && jsWindow!=null)
          {
            try
              {
                AppletLog.trace(handlerId, "Calling "+name+"("+b+") direct");
                JsCallBridge.call(jsWindow, handlerObject, name,
                                  new String[]
                                  { String.valueOf(b) }, handlerId);
              } catch (Throwable th)
              {
                AppletLog.trace(handlerId, "Unable to "+name+": "+th.getMessage());
                jiLogManager.handleException(handlerId, th);
              }
          }
      }

    /**
     * Passes the applet information to the JS handler object.
     */

    public void sendAppletInfo(String debugLogFile, String className, String version)
      {
        if (handlerObject!=null && jsWindow!=null)
          {
            try
              {
                JsCallBridge.call(jsWindow, handlerObject,
                                  "setApplet",  new String[] {
                                      debugLogFile,
                                      className, version }, handlerId);
              } catch (Throwable th)
              {
                AppletLog.trace(handlerId, "Unable to set applet object: "+th.getMessage());
                jiLogManager.handleException(handlerId, th);
              }
          }
      }

    /**
     * Invokes the install() method on the JS handler object.
     *
     * @return  true, if ok, false if no handler present, or if error happened
     */

    public boolean install()
      {
        // Success requires the page to return Boolean true. An exception, a non-Boolean result or
        // a missing handler all leave installed false.
        boolean success = false;

        if (handlerObject!=null && jsWindow!=null)
          {
            Object installResult = null;

            boolean error = false;

            try
              {
                installResult = JsCallBridge.call(jsWindow, handlerObject, "install",
                                                  new String[0], handlerId);
              } catch (Throwable throwable)
              {
                error = true;
                AppletLog.trace(handlerId, "Unable to install: "+throwable.getMessage());
                jiLogManager.handleException(handlerId, throwable);
              }

            if (!error)
              {
                if (installResult instanceof Boolean)
                  success = ((Boolean)installResult).booleanValue();
                else AppletLog.trace(handlerId, "Got invalid install result: "+installResult);
              }
          } else AppletLog.trace(handlerId, "Couldn't install: handler null");

        installed = success;

        return success;
      }

    /**
     * Dispose of this handler, set its properties to null.
     */

    public void dispose()
      {
        // Releases the proxy stub and drops the JS references. The callback runs in finally, so it
        // fires even if releasing fails, and it is cleared afterwards so a second dispose does not
        // fire it again.
        try
          {
            if (proxyStub!=null)
              {
                proxyStub.releaseResources();
                proxyStub = null;
              }

            handlerObject = null;
            jsWindow = null;

          } catch (Throwable e)
          {
            jiLogManager.handleException(handlerId, e);
          } finally
          {
            if (callback!=null)
              callback.onDispose();

            callback = null;
          }
      }

    public void setCallback(Callback callback)
      {
        this.callback = callback;
      }

    public void detach()
      {
        try
          {
            // Unlike dispose, this only drops the JS references: the proxy stub is kept and the
            // callback is not fired.
            handlerObject = null;
            jsWindow = null;
          } catch (Throwable e)
          {
            jiLogManager.handleException(handlerId, e);
          }
      }

    /** pad the left side of the text until it has the minimum length */

    private static String padText(char pad, String text, int minLength,
                                  FontMetrics m)
      {
        // Right-aligns text by prepending pad characters until its pixel width reaches minLength,
        // then drops one pad if the last one overshot by more than the gap it filled. Example:
        // width 95, minLength 100, pad width 4. After one pad the width is 99 (gap 1); after two
        // it is 103. The overshoot of 3 exceeds 1, so one pad is removed, leaving 99. Null text is
        // returned as is.
        String s = text;

        if (s!=null)
          {
            int len = -1;
            while (m.stringWidth(s)<minLength)
              {
                len = minLength-m.stringWidth(s);
                s = pad + s;
              }

            if (len>-1 && (Math.abs(minLength-m.stringWidth(s))>Math.abs(len)) && s.length()>1)
              {
                s = s.substring(1);
              }
          }

        return s;
      }

    /** pad the text based on the string width */

    private static String wrapText (String text, Graphics g, String delim)
      {
        // The text comes back unchanged when there is no Graphics to measure with, or when the
        // text is null.
        if (g==null)
          return text;

        if (text==null)
          return text;

        String s = text;

        FontMetrics fm = g.getFontMetrics(new Font(null));
        // StringTokenizer treats delim as a set of characters, so with "\n\n" each run of newlines
        // separates pieces and empty pieces disappear.
        StringTokenizer t = new StringTokenizer(s, delim);

        int max = 0;
        Vector v = new Vector();

        while (t.hasMoreTokens())
          {
            String e = t.nextToken();
            v.addElement(e);
            int w = fm.stringWidth(e);

            if (w>max)
              max = w;
          }

        // Each piece is padded to the widest piece's width and followed by delim, so the result
        // ends with a delimiter. When every piece has zero width, the original text is kept.
        if (max>0)
          {
            StringBuffer buffer = new StringBuffer();

            Enumeration e = v.elements();
            while (e.hasMoreElements())
              {
                buffer.append(padText(' ', (String)e.nextElement(), max, fm));
                buffer.append(delim);
              }

            s = buffer.toString();
          }

        return s;
      }

    /**
     * On before unload handler. Queues the shutdown command and waits for a
     * message to be shown by the page.
     *
     * @param browserLanguage the browser language
     * @param queue the queue the shutdown command is added to
     * @param supportsOnBeforeUnload whether the JS handler shows dialogs
     */
    public String onBeforeUnload (String browserLanguage, jiApplet.DocumentListener queue, boolean supportsOnBeforeUnload)
      {
        // A null queue means no command can run, so the page gets an empty message at once.
        if (queue==null)
          {
            AppletLog.trace(handlerId, "onBeforeUnload() FAILED: null queue");
            return "";
          }

        try
          {
            // Whether a DialogHandler is already registered decides the branch. Without one, the
            // flags are set, the command's DialogHandler is registered under the handler id and
            // the command is queued. An already registered handler is aborted instead, which ends
            // any wait on it.
            DialogRegistry.Handler h = DialogRegistry.take(handlerId);

            // queue the shutdown command ...

            if (h==null)
              {
                if (supportsOnBeforeUnload)
                  {
                    AppletLog.trace(handlerId, "Setting applet supports dialogs on shutdown: true");
                    GeneralUtil.setFlag0(handlerId, true);
                  } else AppletLog.trace(handlerId, "JS shutdown handler won't show dialogs");

                GeneralUtil.setFlag1(handlerId, true);
                dialog.getDialog().setBrowserLanguage(browserLanguage);
                DialogRegistry.put(handlerId, dialog.getDialog());
                queue.enqueue(dialog);
              } else
                {
                  AppletLog.trace(handlerId, "shutdown dialog handler already created, invalid response received from JS");

                  if (h instanceof JsShutdownHandler.DialogHandler)
                    {
                      synchronized (h)
                        {
                          ((JsShutdownHandler.DialogHandler)h).abort();
                        }
                    }
                }

            return awaitDialogResult();

          } catch (Throwable t)
          {
            return ""; // ignore, no message
          }
      }

    /**
     * Called after a message has been shown, passes the answer to the dialog
     * handler and waits for the next message.
     *
     * @param answer the answer
     * @return the next message, or an empty string
     */

    public String onBeforeUnloadResponse (boolean answer)
      {
        // Stores the page's answer on the registered DialogHandler, waking a thread blocked in
        // awaitAnswer, then waits for the next message just as onBeforeUnload does. Without a
        // registered DialogHandler the answer is dropped.
        DialogRegistry.Handler h = DialogRegistry.take(handlerId);

        if ((h!=null) && (h instanceof JsShutdownHandler.DialogHandler))
          {
            JsShutdownHandler.DialogHandler dial = (JsShutdownHandler.DialogHandler)h;

            // set answer
            synchronized (dial)
              {
                dial.setAnswer(answer);
              }
          }

        return awaitDialogResult();
      }

    /**
     * Wait for GUI response. This is done by either waiting for actual request or reply
     */

    private String awaitDialogResult()
      {
        // Waits are cut into slices of c times 10 seconds, and the conditions are rechecked after
        // each wake-up, within an overall limit of 130 seconds per phase.
        int c = 1;
        AppletLog.trace(handlerId, "onBeforeUnload2nd()");

        DialogRegistry.Handler h = DialogRegistry.take(handlerId);
        DialogHandler dial = null;

        if ((h!=null) && (h instanceof JsShutdownHandler.DialogHandler))
          dial = (JsShutdownHandler.DialogHandler)h;

        long timeout = 130000;

        if (dial!=null)
          {
            // The first phase holds the dialog's monitor and waits until a message is posted, the
            // command finishes or the timeout passes. show, showWithButtons, markFinished and
            // abort all notify on this same monitor, and wait releases it meanwhile.
            synchronized (dial)
              {
                long start = System.currentTimeMillis();

                while ((!dial.isFinished()) && (!dial.hasMessage()) &&
                       (System.currentTimeMillis()-start<timeout))
                  {
                    AppletLog.trace(handlerId, "handler has message: "+dial.hasMessage()+
                                    ", handler is finished: "+dial.isFinished());
                    try
                      {
                        dial.wait(c*10000);
                      } catch (InterruptedException e)
                      {
                        jiLogManager.handleException(handlerId, e);
                      }
                  }

                if (dial.hasMessage())
                  {
                    String s = dial.getMessage();
                    AppletLog.trace(handlerId, "onBeforeUnload2nd(): Got message: "+s);
                    boolean b = dial.isReplied();
                    dial.clearMessage();

                    // A leading "^" marks a message built by showWithButtons. Such a message
                    // expects an answer through onBeforeUnloadResponse. The message is cleared before
                    // returning, so each one is returned only once.
                    if (b)
                      return "^"+s;

                    return s;
                  } else AppletLog.trace(handlerId, "onBeforeUnload2nd(): No message on dialog");
              }
          }

        // clear the registry and wait for finish

        DialogRegistry.put(handlerId, null);

        // When no message arrived, the registry entry has already been cleared, and this second
        // phase waits only for the command to finish, bounded by the same timeout, before
        // returning an empty message.
        if (dial!=null)
          {
            synchronized (dial)
              {
                long start = System.currentTimeMillis();

                while ((!dial.isFinished()) && (System.currentTimeMillis()-start<timeout))
                  {
                    AppletLog.trace(handlerId, "waiting for close to complete");

                    try
                      {
                        dial.wait(c*10000);
                      } catch (InterruptedException e)
                      {
                        jiLogManager.handleException(handlerId, e);
                      }
                  }

                AppletLog.trace(handlerId, "close completed");
              }
          }

        // no messages.

        return "";
      }

    /**
     * Dialog state shared with the JS handler. Synchronized on itself and waited on.
     */

    private class DialogHandler implements DialogRegistry.Handler
      {
        /**
         * Pending message text for the page; null when none is waiting.
         */
        private String message = null;
        private boolean answer = false;
        /**
         * True when the pending message came from showWithButtons and expects an answer.
         */
        private boolean replied;
        private String handlerId = null;
        /**
         * Once abort sets this, show calls are ignored and awaitAnswer returns false.
         */
        private boolean aborted = false;
        /**
         * Set by markFinished or abort; ends both waiting phases of awaitDialogResult.
         */
        private boolean finished = false;

        private String browserLanguage,
                       viewerLanguage;
        private String okText = null,
                       cancelText = null;

        private boolean textsLoaded = false;

        /**
         * Used only to measure text for right-to-left layout. It may be null, in which case
         * wrapText does no padding.
         */
        private Graphics graphics;

        public DialogHandler(String handlerId, Graphics graphics)
          {
            this.handlerId = handlerId;
            this.graphics = graphics;
          }

        public void setBrowserLanguage(String browserLanguage)
          {
            this.browserLanguage = browserLanguage;
          }

        /**
         * Resolves the button captions once per handler. When the browser language maps to a
         * locale other than the viewer's, captions come from that locale's message file.
         * Otherwise, or when that lookup fails or throws, the viewer's messages are used, and as a
         * last resort the literals OK and Cancel. Exceptions from the browser-language lookup are
         * swallowed so the fallbacks still apply.
         */
        public synchronized void loadTexts()
          {
            if (textsLoaded)
              return;

            String id = handlerId;

            viewerLanguage = Messages.languageFor(id);

            AppletLog.trace(handlerId, "Viewer language determined as: "+viewerLanguage);

            if (browserLanguage!=null)
              {
                try
                  {
                    if ((GeneralUtil.isBlank(okText)) || (GeneralUtil.isBlank(cancelText)))
                      {
                        AppletLog.trace(handlerId, "Browser language determined as: "+browserLanguage);
                        String lk = GeneralUtil.getLocale(browserLanguage, id);
                        AppletLog.trace(handlerId, "Browser language looked up as: "+lk);

                        if (!GeneralUtil.isBlank(lk) && !lk.equals(viewerLanguage))
                          {
                            MessageFile f = new MessageFile(id, /* try and lookup explicit messages file */ "lanMessages");
                            // A null return counts as success here; only then are the two captions
                            // read from this file, otherwise the returned text is traced.
                            String errorMessage = f.lookup(lk+"."+"v1", lk+".txt", Environment.getBaseDir(), true, null, null, true, 100);

                            if (errorMessage==null)
                              {
                                okText = GeneralUtil.trim(f.lookup(232));
                                cancelText = GeneralUtil.trim(f.lookup(235));
                              } else AppletLog.trace(handlerId, "Could not lookup ok/cancel text: "+errorMessage);
                          }
                      }

                  } catch (Throwable t)
                  {
                  }
              }

            if (GeneralUtil.isBlank(okText))
              okText = GeneralUtil.trim(Messages.get(232, id));

            if (GeneralUtil.isBlank(cancelText))
              cancelText = GeneralUtil.trim(Messages.get(235, id));

            if (GeneralUtil.isBlank(okText))
              okText = "OK";

            if (GeneralUtil.isBlank(cancelText))
              cancelText = "Cancel";

            textsLoaded = true;
          }

        /**
         * Posts a question for the page: the two texts separated by a blank line, followed by one
         * paragraph per button. A button text containing <0> is used as a message template with
         * the caption substituted; otherwise it reads as "caption : text". Right-to-left viewer
         * languages get their paragraphs right-aligned. Setting replied makes awaitDialogResult
         * prefix the message with ^. Ignored after abort.
         */
        public synchronized void showWithButtons(String s, String f,
            String button1, String button2)
          {
            if (!aborted)
              {
                this.message = (s+"\n\n"+f);

                // load the OK / Cancel localized text from the browser language, or fall back to default English
                loadTexts();

                if ((!GeneralUtil.isBlank(button1)) && (!GeneralUtil.isBlank(button2)))
                  {
                    if (button1.indexOf("<0>")>-1)
                      message += "\n\n"+Messages.get(button1, new Object[] { okText });
                    else message += "\n\n"+okText+" : "+button1;

                    if (button2.indexOf("<0>")>-1)
                      message += "\n\n"+Messages.get(button2, new Object[] { cancelText });
                    else message += "\n\n"+cancelText+" : "+button2;

                    if (LocaleSupport.isRightToLeft(viewerLanguage))
                      message = wrapText(message, graphics, "\n\n");
                  }

                replied = true;
                notify();
              }
          }

        /**
         * Posts an information-only message. replied stays false, so the page gets it without the
         * ^ marker and no answer is expected. Unlike showWithButtons, right-to-left alignment
         * applies whenever the viewer language needs it.
         */
        public synchronized void show(String s, String f)
          {
            if (!aborted)
              {
                loadTexts();
                this.message = (s+"\n\n"+f);

                if (LocaleSupport.isRightToLeft(viewerLanguage))
                  message = wrapText(message, graphics, "\n\n");

                replied = false;
                notify();
              }
          }

        /**
         * Blocks until the next notify on this handler, such as one from setAnswer or abort, and
         * returns false when aborted, either before or during the wait.
         */
        public synchronized boolean awaitAnswer()
          {
            if (!aborted)
              {
                try
                  {
                    wait();
                  } catch (InterruptedException e)
                  {
                    jiLogManager.handleException(handlerId, e);
                  }
              }

            if (!aborted)
              return answer;

            return false;
          }

        public synchronized void setAnswer(boolean answer)
          {
            AppletLog.trace(handlerId, "JS dialog handler got answer: "+answer);
            this.answer = answer;
            notify();
          }

        public synchronized boolean hasMessage()
          {
            return message!=null;
          }

        public synchronized String getMessage()
          {
            return message;
          }

        public synchronized boolean isReplied()
          {
            return replied;
          }

        public synchronized void clearMessage()
          {
            message = null;
            replied = false;
          }

        /**
         * notifyAll wakes every thread waiting on this handler, including one in
         * awaitDialogResult.
         */
        public synchronized void markFinished()
          {
            AppletLog.trace(handlerId, "finished called");
            finished = true;
            notifyAll();
          }

        public synchronized boolean isFinished()
          {
            return finished;
          }

        /**
         * Marks the handler finished as well as aborted and drops any pending message, so a
         * waiting awaitDialogResult returns no message and later show calls do nothing.
         */
        public synchronized void abort()
          {
            AppletLog.trace(handlerId, "aborting JS dialog handler");
            this.aborted = true;
            this.finished = true;
            clearMessage();
            notify();
          }
      }

    /**
     * Queued document command that notifies the dialog handler when it has finished
     */

    private class ShutdownCommand extends DocEvent
      {
        private DialogHandler dialogHandler;

        public ShutdownCommand (int type, DialogHandler dial)
          {
            super(type);
            this.dialogHandler = dial;
          }

        @Override
        public void complete()
          {
            // Marked finished only after the command itself has run. fail does the same, so
            // waiters are not held for the full timeout.
            super.complete();

            // dialogHandler is null once onCleanup has run; in that case the completion is only
            // traced.
            if (dialogHandler!=null)
              {
                AppletLog.trace(handlerId, "notifying dialog handler finished");

                synchronized (dialogHandler)
                  {
                    dialogHandler.markFinished();
                  }
              } else AppletLog.trace(handlerId, "no dialog handler to notify");
          }

        @Override
        public void fail(Throwable t)
          {
            super.fail(t);

            if (dialogHandler!=null)
              {
                AppletLog.trace(handlerId, "notifying dialog handler finished (exception)");

                synchronized (dialogHandler)
                  {
                    dialogHandler.markFinished();
                  }
              }
          }

        @Override
        public void onCleanup()
          {
            super.onCleanup();
            // Clears the outer command as well, so later onBeforeUnload calls queue nothing and
            // return "".
            dialog = null;
            dialogHandler = null;
          }

        /**
         * Returns null once onCleanup has run.
         */
        public DialogHandler getDialog()
          {
            return dialogHandler;
          }
      }
  }
