package app.applet;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.URL;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

// Scripted applet entry points for size, bounds, saving, background images and colours.
public class jiApplet extends jiAppletContainer
implements AppEventSink, AppletCallback, jiTraceParameterProvider
{

  private Window parentWindow = null;

  private DocumentViewer document = null;
  private String baseFilename = null;

  private String[] names = null;
  private String backgroundImagePage = null;

  private String backUrlParam = null;
  private String[] backArgs = null;

  private String loadUrlParam = null;
  private String[] cachedLines = null;

  private String[] altNames = null;

  private String eventHandler = null;

  private String edition = null;

  private String[] foreColors = null;
  private SecurityPolicy permissions;

  private String eventHandlerError = null;

  /**
   * null means the viewer fills the applet; see updateViewerBounds.
   */
  private Rectangle innerBounds = null;

  private boolean traceEnabled = false;

  private int initCount = 0;

  private boolean skipInit = false;

  private Dimension appletSize = null;

  private String[] extraNames;

  String logName = null;

  /**
   * When false, setBounds resizes the applet but leaves the viewer's placement alone.
   */
  boolean updateInnerBoundsOnResize = true;

  /**
   * Latest arguments passed to setBounds(int, int, int, int).
   */
  Rectangle requestedBounds = new Rectangle();

  /**
   * Last bounds handed to super.setBounds by either overload. Used to skip repeated calls.
   */
  Rectangle appliedBounds = new Rectangle();

  /**
   * Runnable that moves keyboard focus. It does nothing once the applet is closed.
   */
  final class FocusRequester implements Runnable
  {
    public void run()
    {
      if(!closed)
      {
        // Focus goes to the viewer only when the applet is ready and a viewer exists. Otherwise
        // the applet takes focus itself, calling the superclass method directly.
        if(isReady6())
        {
          if(document != null)
          {
            document.requestFocus();
          }
          else
          {
            jiApplet.super.requestFocus();
          }
        }
        else
        {
          jiApplet.super.requestFocus();
        }
      }
    }
  }

  // setBounds

  @Override
  public final void setBounds(int x, int y, int width, int height)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBounds(" + x + ", " + y + ", " + width + ", " + height + ")");
    }

    // Runs before the equality check, so it happens on every call, including ones with repeated
    // bounds.
    initCaches();

    requestedBounds.setBounds(x, y, width, height);
    // Repeated calls with the same bounds stop here, so the peer is not resized and the viewer is
    // not laid out again. requestedBounds always holds the latest arguments, even when nothing
    // changes.
    if(!requestedBounds.equals(appliedBounds))
    {
      appliedBounds.setBounds(x, y, width, height);
      super.setBounds(x, y, width, height);
      // Activity time is stamped only when the bounds actually change.
      GeneralUtil.lastEventTime = System.currentTimeMillis();
      if(updateInnerBoundsOnResize)
      {
        updateViewerBounds();
      }
    }
  }

  /**
   * Unlike the int overload, this one leaves requestedBounds as it was and never calls
   * updateViewerBounds, so the viewer is not repositioned here.
   */
  @Override
  public final void setBounds(Rectangle r)
  {
    if(!appliedBounds.equals(r))
    {
      GeneralUtil.lastEventTime = System.currentTimeMillis();
      appliedBounds.setBounds(r.x, r.y, r.width, r.height);
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBounds(" + r + ")");
      }
      super.setBounds(r);
    }
  }

  /**
   * Places the viewer inside the applet according to innerBounds. It is synchronized, so
   * concurrent resize and setInnerBounds calls are applied one after the other. Failures are
   * printed and not passed to the caller.
   */
  private synchronized void updateViewerBounds()
  {
    try
    {
      // While skipInit is set, the viewer's bounds are left alone and only its layout is
      // revalidated.
      if(skipInit)
      {
        if(document != null)
        {
          document.validate();
        }
      }
      else if(!skipInit)
      {
        // With no inner bounds, the viewer fills the whole applet from its top-left corner.
        if(innerBounds == null)
        {
          if(document != null)
          {
            Rectangle x = getBounds();
            document.setBounds(0, 0, x.width, x.height);
          }
        }
        else
        {
          if(document != null)
          {
            // A viewer reporting null bounds is treated as an empty rectangle at the origin, so
            // the comparisons below still work.
            Rectangle x = document.getBounds();
            if(x == null)
            {
              x = new Rectangle(0, 0, 0, 0);
            }
            // Zero width and zero height together mean keep the viewer's current size but move it
            // to the origin. Both must be zero: (5, 5, 0, 200) goes to the next branch and is
            // applied as given. A viewer already at the requested bounds is left untouched. For
            // example, innerBounds (10, 20, 300, 200) against a viewer at (10, 20, 300, 200) calls
            // nothing.
            if(innerBounds.width == 0 && innerBounds.height == 0)
            {
              document.setBounds(0, 0, x.width, x.height);
            }
            else if(
              x.width != innerBounds.width
              || x.height != innerBounds.height
              || x.x != innerBounds.x
              || x.y != innerBounds.y)
            {
              document.setBounds(innerBounds);
            }
          }
        }
      }
    }
    catch(Exception x)
    {
      x.printStackTrace();
    }
  }

  // setSize

  @Override
  public void setSize(int width, int height)
  {
    GeneralUtil.lastEventTime = System.currentTimeMillis();
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setSize(" + width + ", " + height + ")");
    }

    // Every call resizes, with no same-size check. appliedBounds is not updated, so a later
    // setBounds repeating the old appliedBounds is treated as unchanged and skipped.
    super.setSize(width, height);
    validate();
  }

  // setInnerBounds

  public void setInnerBounds(int x, int y, int width, int height)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setInnerBounds()");
    }

    innerBounds = null;
    innerBounds = new Rectangle(x, y, width, height);
    updateViewerBounds();
  }

  // getImageWidth

  public final int getImageWidth()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getImageWidth()");
    }
    // Returns 0 when the viewer is null or the call throws. The same holds for the other three
    // size getters below.
    try
    {
      return document.exitPending();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getImageHeight

  public final int getImageHeight()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getImageHeight()");
    }
    try
    {
      return document.idleDelay();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getXResolution

  public final int getXResolution()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getXResolution()");
    }
    try
    {
      return document.getImageWidth();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getYResolution

  public final int getYResolution()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getYResolution()");
    }
    try
    {
      return document.getImageHeight();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getWidth

  @Override
  public int getWidth()
  {
    int i = 0;
    try
    {
      // Goes through the overridden getSize, so the parent-window fallback applies here too. On
      // failure the exception is logged and 0 is returned.
      i = getSize().width;
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
    return i;
  }

  // getInnerWidth

  public int getInnerWidth()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerWidth()");
    }
    try
    {
      // innerBounds wins over the applet size. With none set, the full applet size is reported,
      // matching a viewer that fills the applet.
      if(innerBounds != null)
      {
        return innerBounds.width;
      }
      else
      {
        return getSize().width;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getHeight

  @Override
  public int getHeight()
  {
    int i = 0;
    try
    {
      // Same as getWidth, using the height.
      i = getSize().height;
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
    return i;
  }

  // getSize

  @Override
  public Dimension getSize()
  {
    Dimension dim = super.getSize();
    // && binds tighter than ||, so this reads as null, or both sides zero. A size such as 0 x 50
    // is returned unchanged.
    if(
      (dim == null || dim.width == 0 && dim.height == 0)
      && PlatformInfo.needsWindowSize()
      && parentWindow != null)
    {
      // Falls back to the parent window's size when the platform requires it and the applet itself
      // reports no size.
      dim = parentWindow.getSize();
    }
    return dim;
  }

  // getInnerHeight

  public int getInnerHeight()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerHeight()");
    }
    try
    {
      if(innerBounds != null)
      {
        return innerBounds.height;
      }
      else
      {
        return getSize().height;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getInnerX

  public int getInnerX()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerX()");
    }
    try
    {
      // No inner bounds means the viewer sits at the origin.
      if(innerBounds == null)
      {
        return 0;
      }
      else
      {
        return innerBounds.x;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getInnerY

  public int getInnerY()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerY()");
    }
    try
    {
      if(innerBounds == null)
      {
        return 0;
      }
      else
      {
        return innerBounds.y;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getLoadCount

  public final int getLoadCount()
  {
    return initCount;
  }

  public boolean isEventHandlerOK()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isEventHandlerOK()");
    }
    // Cleared before the test call, so a non-null value afterwards can only come from that call
    // and is read as a missing handler function.
    eventHandlerError = null;
    if(isScriptEnabled())
    {
      if(eventHandler == null)
      {
        eventHandlerError = "No EventHandler tag";
      }
      else
      {
        // The handler is invoked with id 0 and text "test" as a probe.
        callEventHandler(eventHandler, new Object[]{new Integer(0), "test"}, -1);
        if(eventHandlerError != null)
        {
          // Replaces whatever message the failed call left with a fixed one naming the expected
          // function signature.
          eventHandlerError = "function " + eventHandler + "(id, text) not found";
        }
        else
        {
          return true;
        }
      }
    }
    else
    {
      eventHandlerError = "No Mayscript tag";
    }
    return false;
  }

  // getEventHandlerError

  public String getEventHandlerError()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getEventHandlerError()");
    }
    return eventHandlerError;
  }

  public boolean isReady()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isReady()");
    }

    // traceEnabled acts as the readiness flag here. When it is false the result is false. When it
    // is true but no source is loaded, the result is still true.
    if(traceEnabled)
    {
      if(document.getCurrentSource() != null)
      {
        boolean i = document.isReady3();
        if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, ">JS: doc loaded? " + i);
        }
        return i;
      }
      else
      {
        if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, ">JS: originaldoc is null");
        }
      }
    }
    return traceEnabled;
  }

  public void setDescription(String s)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setDescription(" + s + ")");
    }
    if(isReady6())
    {
      // A null description is ignored.
      if(s != null)
      {
        document.setDocumentString(s);
      }
    }
  }

  public String getDescription()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getDescription()");
    }
    // Returns null when not ready, when there is no viewer, or on failure.
    if(isReady6())
    {
      try
      {
        if(document == null)
        {
          return null;
        }
        return document.getDocumentPath();
      }
      catch(Exception e)
      {
        return null;
      }
    }
    return null;
  }

  public void setBurnPDFToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setBooleanOption(DocumentParameters.burnPdfToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnPDFToPDF()
  {
    // result stays false whenever the applet is not ready or there is no viewer. The reason is
    // logged only under trace level 31.
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPDFToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.canEdit(DocumentParameters.burnPdfToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPDFToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: istBurnPDFToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: istBurnPDFToPDF() result: " + result);
    }
    return result;
  }

  public void setBurnDOCXToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setBooleanOption(DocumentParameters.burnDocxToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnDOCXToPDF()
  {
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.canEdit(DocumentParameters.burnDocxToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() result: " + result);
    }
    return result;
  }

  public void setBurnPPTXToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setBooleanOption(DocumentParameters.burnPptxToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnPPTXToPDF()
  {
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.canEdit(DocumentParameters.burnPptxToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() result: " + result);
    }
    return result;
  }

  public void save(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: save(" + filename + ")");
      }
      if(isReady6())
      {
        // Each save action checks permission level 3 under its own action name. A denial, like a
        // viewer that is not ready, makes the call do nothing. Exceptions are printed, not
        // rethrown.
        if(permissions.check("save", 3))
        {
          document.reloadWithKey(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void saveAsFormat(String filename, String option)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: saveAsFormat(" + filename + ", " + option + ")");
      }
      if(isReady6())
      {
        if(permissions.check("saveAsFormat", 3))
        {
          document.loadWithKeys(filename, option);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void savePage(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: savePage(" + filename + ")");
      }
      if(isReady6())
      {
        if(permissions.check("savePage", 3))
        {
          document.reloadFromKey(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void saveSelected(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: saveSelected(" + filename + ")");
      }
      if(isReady6())
      {
        if(permissions.check("saveSelected", 3))
        {
          document.printDocument(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isSaveComplete()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isSaveComplete()");
    }
    // Before the viewer is ready this reports true, so a caller polling for completion stops
    // waiting.
    if(isReady6())
    {
      return document.isPending();
    }
    else
    {
      return true;
    }
  }

  public void setDefaultSaveFilename(String fn)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setDefaultSaveFilename(" + fn + ")");
      }
      if(isReady6())
      {
        if(permissions.check("setDefaultSaveFilename", 3))
        {
          document.setStringOption(DocumentParameters.defaultSaveFilename, fn);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isMultipageTif()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isMultipageTif()");
    }
    if(isReady6())
    {
      return document.isModifiedDocument();
    }
    else
    {
      // Reports true when not ready, as do isMultipageSingleFile and isBackgroundImageEnabled.
      return true;
    }
  }

  public boolean isMultipageSingleFile()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isMultipageSingleFile()");
    }
    if(isReady6())
    {
      return document.canSelectPages();
    }
    else
    {
      return true;
    }
  }

  public void openDirectory(String directoryName)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: openDirectory(" + directoryName + ")");
    }
    if(isReady6())
    {
      if(permissions.check("openDirectory", 2))
      {
        if(document != null)
        {
          Object obj = GeneralUtil.getUrlObject(getCodeBase(), directoryName, logName);
          if(obj != null)
          {
            // Only a String result is opened. A URL result is logged as an invalid path, just like
            // null.
            if(obj instanceof String)
            {
              document.openFileOrDefer((String)obj, 1);
            }
            else if(jiLogManager.isTrace(31))
            {
              jiLogManager.logText(logName, traceEnabled + ">JS: invalid path specified");
            }
          }
          else if(jiLogManager.isTrace(31))
          {
            jiLogManager.logText(logName, traceEnabled + ">JS: invalid path specified");
          }
        }
        else if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, traceEnabled + ">JS: image not ready");
        }
      }
    }
  }

  public void setRedactionIsSemiTransparent(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setRedactionIsSemiTransparent(" + x + ")");
    }
    if(isReady6())
    {
      if(permissions.check("setRedactionIsSemiTransparent", 8))
      {
        document.setFilterEnabled(x);
      }
    }
  }

  public void setAnnotationsSemiTransparent(boolean x, String name)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationsSemiTransparent(" + x + ", " + name + ")");
    }
    if(isReady6())
    {
      if(permissions.check("setAnnotationsSemiTransparent", 8))
      {
        document.setFilter(x, name);
      }
    }
  }

  public boolean isAnnotationsSemiTransparent(String name)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsSemiTransparent(" + name + ")");
    }
    if(isReady6())
    {
      if(permissions.check("isAnnotationsSemiTransparent", 8))
      {
        return document.isSemiTransparent(name);
      }
    }
    return false;
  }

  public void copyPageToClipboard()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: copyPageToClipboard()");
    }
    if(isReady6())
    {
      // Both permission checks must pass.
      if(
        permissions.check("copyPageToClipboard", 5)
        && permissions.check("copyPageToClipboard", 9))
      {
        document.performEdit();
      }
    }
  }

  public void startCopyAreaToClipboard()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: startCopyAreaToClipboard()");
    }
    if(isReady6())
    {
      if(
        permissions.check("startCopyAreaToClipboard", 5)
        && permissions.check("startCopyAreaToClipboard", 9))
      {
        document.stopEditing();
      }
    }
  }

  public void setBackgroundImageEnabled(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImageEnabled(" + x + ")");
    }
    if(isReady6())
    {
      document.setAutoFit(x);
    }
  }

  public boolean isBackgroundImageEnabled()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBackgroundImageEnabled()");
    }
    if(isReady6())
    {
      return document.isAutoFit();
    }
    else
    {
      return true;
    }
  }

  public void setBackgroundImageMode(int mode)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImage(" + mode + ")");
    }
    if(isReady6())
    {
      document.setPageRotation(mode);
    }
  }

  public void setBackgroundImage(String path, int mode)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImage(" + path + ", " + mode + ")");
    }
    if(isReady6())
    {
      Object obj = GeneralUtil.getUrlObject(getCodeBase(), path, logName);
      if(obj != null)
      {
        // For a String result, the original path rather than the resolved value goes to the
        // viewer. Any other non-null result is passed as a URL. A null result does nothing.
        if(obj instanceof String)
        {
          document.loadBackground((Object)path, mode);
        }
        else
        {
          document.loadBackground((Object)(URL)obj, mode);
        }
      }
    }
  }

  /**
   * First step of the sequence initializeBackgroundImageArray, setBackgroundImageArrayItem,
   * useBackgroundImageArray. It replaces any earlier array and clears backUrlParam. A negative
   * size throws, which is logged, and the old array stays in place.
   */
  public void initializeBackgroundImageArray(int size)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: initializeBackgroundImageArray(" + size + ")");
    }

    try
    {
      if(isReady6())
      {
        backArgs = new String[size];
        backUrlParam = null;
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void setBackgroundImageArrayItem(String p, int index)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImageArrayItem(" + p + ", " + index + ")");
    }

    try
    {
      if(isReady6())
      {
        // Items set before initialization or outside 0 to length - 1 are logged and dropped rather
        // than thrown.
        if(backArgs == null)
        {
          jiLogManager.logText(logName, "Cannot set the background image " + index + " as the background images array has not been initialized.");
        }
        else if(index >= 0 && index < backArgs.length)
        {
          backArgs[index] = p;
        }
        else
        {
          jiLogManager.logText(logName, "Cannot set the background image " + index + " as it is outside the range of the background image array.");
        }
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void useBackgroundImageArray(int options)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: useBackgroundImageArray(" + options + ")");
    }

    try
    {
      if(isReady6())
      {
        if(backArgs != null)
        {
          Object[] objects = new Object [backArgs.length];
          // If one entry fails to resolve, the loop stops. That entry and all later ones stay
          // null, and the partial array is still handed to the viewer.
          try
          {
            for(int i = 0; i < backArgs.length; i++)
            {
              // Entries are resolved against the file base, while setBackgroundImage uses the code
              // base. Unset entries are passed as null.
              objects[i] = GeneralUtil.getUrlObject(getFileBase(), backArgs[i], logName);
            }
          }
          catch(Exception x)
          {
          }
          document.setBackgroundData(objects, options);
        }
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void setOverrideImageForeColor(String hexValue)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setOverrideImageForeColor(" + hexValue + ")");
    }
    if(isReady6())
    {
      document.setBackgroundColor(GeneralUtil.parseColor(hexValue));
    }
  }

  public void initializeOverrideForeColorArray(int size)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: initializeOverrideForeColorArray(" + size + ")");
    }

    try
    {
      if(isReady6())
      {
        // Replaces any earlier array and clears edition. Failures, such as a negative size, are
        // ignored without a log entry.
        foreColors = new String[size];
        edition = null;
      }
    }
    catch(Exception x)
    {
    }
  }

  public void setOverrideForeColorArrayItem(String x, int n)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setOverrideForeColorArrayItem(" + x + ", " + n + ")");
    }

    try
    {
      if(isReady6())
      {
        // An uninitialized array or an out-of-range index throws here and is swallowed silently,
        // unlike the background image array.
        foreColors[n] = x;
      }
    }
    catch(Exception x1)
    {
    }
  }

}
