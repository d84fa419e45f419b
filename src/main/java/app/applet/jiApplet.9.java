package app.applet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Hashtable;
import java.util.StringTokenizer;

import ji.applet.support.JsCallBridge;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolFactory;
import ji.ext.jiQuickStart;
import app.util.GeneralUtil;
import app.util.OrderedProperties;
import app.util.PlatformInfo;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;
import valritor.util.StringUtil;

/**
 * Applet that hosts the document viewer and passes events on to
 * JavaScript handlers in the page.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	/** Parent window, consulted when the applet is resized to 0x0 */
	private Window parentWindow=null;

	/**
	 * Index value passed when no specific index applies.
	 */
	private final int noIndex = -1;

	/** The Document being displayed */
	private DocumentViewer document = null;

	private DocumentPoolFactory.PooledDocument pool = null;

	private String[] names = null;
	
	private String[] backArgs = null;
	
	private String loadUrlParam=null;
	
	private String[] docParams=null;

	private StringHolder holder = new StringHolder();

	private String cacheKey=null;

	private String edition=null;

	private String mayScript=null;
	
	/** Permission check made before any JavaScript access. */
	private SecurityPolicy permissions;

	/** Text of the last exception raised while calling an event handler */
	private String eventHandlerError=null;
	
	private boolean destroyed2=false;
	private boolean commandsOpen=true;
	private boolean scriptEnabled=false;
	
	/** Whether we have parsed the mayScript parameter. */
	private boolean scriptChecked=false;
	
	/** Set to true once destroy has started */
	private boolean destroying=false;
	
	/** Set while stopping, so event handlers do not report errors */
	private boolean pendingOpen=false;
	

	private String[] extraNamesC;
	
	private LoggingThread threadExecutor = null;

	private CommandWorker moreThreadsExecutor = null;
	
	private app.applet.CommandProcessor execute = null;
	
	private OrderedProperties cache = null;
		
	private ObjectList eventFilterTable=null;
	
	private ObjectList eventAcceptTable =null;
	
	public Hashtable htmlParamsList=new Hashtable();
	
	private static ObjectList paramTracker = new ObjectList("jiApplet1");

	/** String gets filled if a User event handler offers a response */
	private String eventResponse=null;
	
	private jiQuickStart quickStart=null;

	String logName=null;
	PageList currentDoc;
	
	
	
	/**
	 * Requests focus for the document when it is ready,
	 * otherwise for the applet itself.
	 */
	final class FocusRequester implements Runnable {
		
		public void run() {
			if (!closed){
				// Focus goes to the document only when the applet is ready and a document exists.
				// Otherwise the inherited requestFocus is called directly.
				if(isReady6()){
					if(document!=null)
						document.requestFocus();
					else
						jiApplet.super.requestFocus();
				}
				else {
					jiApplet.super.requestFocus();
				}
			}
		}
	}
	
	private synchronized void ensureHelper() {
			if(execute==null) {
				 // Synchronized, so concurrent callers create only one processor.
				 execute = app.applet.CommandProcessor.create(
	                        HttpCommandProcessor.class,
	                        this, logName
	                );
			}
		}
	
	/**
	 * check applet is scriptable
	 * @return true if it is
	 */
	private final boolean isScriptEnabled() {
		try{
			// The parameter is read once and cached. A later change to mayScript has no effect,
			// and a null value means scripting stays off.
			if(!scriptChecked){
				if(mayScript!=null)
					scriptEnabled = parseBooleanParam(mayScript);
				else
					scriptEnabled = false;
				scriptChecked = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return scriptEnabled;
	}

	private Object getJSWindow() {
      	try
		{
			JSObject window =null;
			// The applet itself is tried first. Failures here are only logged, so the lookup can
			// still fall back to getActualApplet.
			try{
				getActualApplet();
				window = JSObject.getWindow(this); 
			}catch(Throwable e){jiLogManager.handleException(logName, e);};
			if(window!=null)
				return window;
			try
			{
				return JSObject.getWindow(getActualApplet()); 
			} 
			catch(Exception ex)
			{
				// Only a JSException gets the mayscript hint. Other exceptions fall through to
				// return null.
				if(ex instanceof JSException)
					jiLogManager.logText(logName,"Unable to retrieve JS parent window. Ensure that a " + 
										 "mayscript=\"true\" element is listed in the <applet> tag");
			}
		}catch(NoClassDefFoundError e){
                   jiLogManager.logText(logName,"getJSWindow failed: "+e.getMessage());
                    jiLogManager.handleException(logName, e);
                    return null;
                }catch(Throwable e){jiLogManager.handleException(logName, e); return null;};
		return null;
	}

        public void traceJavaScript(String msg)
        {
            if(jiLogManager.isTrace(31))
                jiLogManager.logText(logName,"---> JS: "+msg);
        }

	/**
	 Called from JavaScript in order to offer a return result to an intercepted event,
	 for instance a custom validation string for a form field.
	 The call is made in the context of the intercepted event.
	 */
	public final void setEventHandlerResponse(String response){
		eventResponse=response;
	}
	
	/** Evaluates the given script in the page's JavaScript window
	 *  and returns its result.
	 */
	 public Object callCustomJSFunction(String script) {
		String id=null;
		try {
			if (!permissions.check(id, 7))
				return null;
			if (!isScriptEnabled())
				return null;
			Object retVal = null;
			
			JSObject jsWindow = (JSObject) getJSWindow();
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"Calling custom function: " + script);
			// The script runs through the window's eval. The result is null when permission is
			// refused, scripting is off, or any exception occurs.
			retVal = JsCallBridge.call(jsWindow, jsWindow, "eval", new String[] { script }, logName);

			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"Calling custom function: " + script + " returned <" + retVal + ">");
			
			return retVal;
		} catch (Exception e) {
			if (!pendingOpen) {
					jiLogManager.logText(logName, "Error processing : " + id);
				e.printStackTrace();
				jiLogManager.handleException(logName, e);
			}
			return null;
		}
	}

	private final String callEventHandler(String eventHandler,Object[] paramValues,int event) {
		String id=null;
		try {
			if (!permissions.check(id, 7))
				return "";
			if (!isScriptEnabled())
				return "";
			Object retVal = null;
	
			Object retVal2 = null;
			// Cleared before each call so a response left over from an earlier event is never
			// returned for this one.
			eventResponse=null;
			JSObject jsWindow = (JSObject) getJSWindow();
			retVal2 = JsCallBridge.call(jsWindow, jsWindow, eventHandler, paramValues, logName);
			// Only the wildcard handler "*" falls back to the overridable onEvent, and only when
			// the JavaScript call gave nothing.
			if(retVal2==null)
				if (eventHandler != null && "*".equals(eventHandler)) {
					
					retVal2=onEvent(event, paramValues);
				}
			if (jiLogManager.isTrace(31)){
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " returned <" + retVal2 + ">");
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " response <" + eventResponse+ ">");
				
			}
			//fall back to a response set through setEventHandlerResponse
			if(retVal2==null)
				retVal2=eventResponse;
			else{
				// A result whose text starts with "undefined" (any case) counts as no answer, so
				// the response set through setEventHandlerResponse is used instead.
				if(retVal2.toString()!=null){
					if(retVal2.toString().toLowerCase().startsWith("undefined"))
						retVal2=eventResponse;
				}else
					retVal2=eventResponse;
			}
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " final response <" + retVal2+ ">");
	            try {
	                if (retVal2 == null)
	                    return "";
	                else {
	                    // Event 23 always yields an empty string, whatever the handler or response
	                    // supplied.
	                    if (event == 23)
	                        return "";
	                    else
	                        return retVal2.toString();
	                }
	            } catch (Exception ex) {
	                jiLogManager.handleException(logName, ex);
	                return "";
	            }
		} catch (Exception e) {
			// While stopping, errors return "" silently. Otherwise the exception text is both
			// stored in eventHandlerError and returned as the handler result.
			if (!pendingOpen) {
					jiLogManager.logText(logName, "Error processing : " + id);
                                eventHandlerError=""+e;
				e.printStackTrace();
				jiLogManager.handleException(logName, e);
                                return ""+e;
			}
			return "";
		}
	}

	protected Object onEvent(int event,Object[] paramValues){
		return null;
	}
	
	protected Object onScript(String script){
		return null;
	}
	
	private static boolean parseBooleanParam(String param) { return StringUtil.parseBoolean(param,false); }
	private static int parseIntParam(String param) { return GeneralUtil.parseIntSafe(param); }
	/**
	 * The value is trimmed before parsing, and anything unparsable becomes 0.0.
	 */
	private static double parseDoubleParam(String param) { return GeneralUtil.parseDoubleOr(GeneralUtil.trimString(param),0.0); }
	
    private Rectangle parseRectangle(String boundaries) {
    	
    	String formBounds = GeneralUtil.trimString(boundaries);
    	if(formBounds!=null){
    		
    		String formLeft=null,formTop=null,formWidth=null,formHeight=null;
    		
    		StringTokenizer st = new StringTokenizer(formBounds, ",");    			
    		// StringTokenizer drops empty fields, so "10,,20,30" has three tokens and gives null.
    		// Exactly four fields are required.
    		if(st.countTokens()==4){
    			formLeft=st.nextToken();
    			formTop=st.nextToken();
    			formWidth=st.nextToken();
    			formHeight=st.nextToken();
    			
    			Rectangle formRect=null;
    			// Each field falls back to its own default when it fails to parse. For example,
    			// "10,20,x,300" gives a Rectangle at 10,20 with width 200 and height 300.
    			if(formLeft!=null && formTop!=null && formWidth!=null && formHeight!=null)
    				formRect=new Rectangle(GeneralUtil.parseIntOrDefault(formLeft,40),GeneralUtil.parseIntOrDefault(formTop,40),
    						GeneralUtil.parseIntOrDefault(formWidth,200),GeneralUtil.parseIntOrDefault(formHeight,220));
    			
    			return formRect;
    		}else
    			return null;
    		
    	}
    	return null;
    }

	/**
	 * prints the displayed document
	 */
	@Override
	public final void print(Graphics g) {
		try {
			// Print errors are only logged to stderr, so printing yields a blank page rather than
			// an exception.
			if (document!=null)
				document.print(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private void stop2() {

		GeneralUtil.startWatchdog(logName);
			
		boolean logAppletMethods = jiLogManager.isTrace(11)
				|| jiLogManager.showAppletMethods || jiLogManager.showClose
				|| jiLogManager.isTraceTime();

		if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1 "); }
		int ptr=0;
		// Whatever happens, the stop request is cleared on every exit path. An Exception is
		// swallowed, while other Throwables are rethrown after clearing.
		try {
		
			shutdownQuickstart();
			/**
			 * flag keeps event handlers from reporting errors while stopping
			 */
			pendingOpen=true;
			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1a "); }
			if (quickStart!=null) {
				quickStart.setStopping(true);
			}

			if (document != null) {
				document.setStopRequested(true);
				document.setDrawingEnabled(false);
				// Drawing is disabled and state reset before the status change and the stop
				// notification, so nothing repaints mid-stop.
				document.resetState(false, null, noIndex, false);

				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1b1 "); }
				
				
				document.setStatus(0);
				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1b2 "); }

				notifyAppletStopped();
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1d ");}
			}
			

		} catch (Exception e) {
			// clear flag
			if (document != null)
				document.setStopRequested(false);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
			return;
		}catch (Throwable e) {
			// clear flag
			if (document != null)
				document.setStopRequested(false);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
			throw e;
		}

		// clear flag
		if (document != null)
			document.setStopRequested(false);

		if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
	}

	private void destroy2(boolean wait) {
		try {
		if (jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"jiDestroy start " + Thread.currentThread().getName() + " " + logName
			); }

		boolean logAppletMethods = jiLogManager.isTrace(11)
				|| jiLogManager.showAppletMethods|| jiLogManager.showClose
				|| jiLogManager.isTraceTime();

		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy1a23");}

		GeneralUtil.startWatchdog(logName);
			
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy1b");}
		
            int step=0;

            try{

			/**
			 * mark that we are in the process of destroying
			 */
			destroying=true;


			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy2");}

			// destroyed2 makes destroyObjectReferences run at most once, but the cleanup in the
			// finally block below runs on every call.
			if (destroyed2 == false) {

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy3");}

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy7");}

				GeneralUtil.startWatchdog(logName);
				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy8");}

				destroyObjectReferences();

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9");}

				// protect against multiple calls
				destroyed2 = true;

			}

            }catch(Exception e){
                e.printStackTrace();
            }
            finally {

                if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9a");}

		// Each release step has its own catch, so one failing step never skips the ones after it.
		try {
			if (currentDoc != null)
				currentDoc.dispose();

			currentDoc = null;
                }catch (Exception ee) {
                }
            
                try {
			if (cache != null) {
				cache.clear();
				cache = null;
			}
                }catch (Exception ee) {
                }

			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9b");}

			try {
				if (htmlParamsList != null) {
					htmlParamsList.clear();
					htmlParamsList = null;
				}
                    }catch (Exception ee) {
                    }
			
			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9c");}
			
			try {
				// paramTracker is static. Releasing and nulling it here affects every instance
				// sharing this class, and later calls skip it.
				if (paramTracker != null) {
					paramTracker.release();
					paramTracker = null;
				}
			}catch (Exception ee) {
                    }

			
			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9d");}
			
			// Runs last in the finally block, so commands are closed even if earlier cleanup
			// failed. When wait is true this blocks until the logging thread ends.
			releaseCommands(wait);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy10");}
		}

		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy11");}

		GeneralUtil.startWatchdog(logName);
		
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy12");}
		
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy13");}
		
		// The filter table is cleared for noIndex (-1) and the accept table for index 1.
		clearEventInterestFor(noIndex, eventFilterTable);
		clearEventInterestFor(1, eventAcceptTable);
			
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy14");}
		}
		
		finally {
			if (jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"jiDestroy end " + Thread.currentThread().getName() + " " + logName
			); }
		}
	}
	
	
	private final void releaseCommands(boolean wait){
		try{	
			// Cleared before stopping the workers, so the command gate is shut first.
			commandsOpen=false;
			if (jiLogManager.isTrace(11)||jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"Applet command processor releasing commands: "+wait); }
			if(moreThreadsExecutor!=null)
				moreThreadsExecutor.requestStop();
			
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
					|| jiLogManager.isTraceTime()) {
				jiLogManager.logText(logName,"set commandLock to null in releaseCommands");
			}
			// An interrupt while joining is ignored, and destroy carries on.
			if(threadExecutor != null && wait)
					try{
						GeneralUtil.joinThread(threadExecutor, logName);
					}catch (InterruptedException e) {
				}
		
				
		}catch(Exception e){}	
	}
	
	/**
	 * When asked for a 0x0 size while the parent window has no size yet,
	 * waits briefly for the window to be laid out and uses its size instead.
	 */
	@Override
	public void resize(int width, int height) {
		// Only a 0x0 request is patched, and only when the platform needs it and the parent window
		// itself still reports 0x0; any other size passes straight through.
		if (width == 0 && height == 0&& parentWindow!=null && PlatformInfo.requiresResizeWorkaround()) {
			Dimension d = parentWindow.getSize();
			if (d.width == 0 && d.height == 0) {
				parentWindow.validate();
				int counter = 0;
				d = parentWindow.getSize();
				// At most 10 sleeps of 50 ms, so the wait is capped near half a second. If the
				// window is still 0x0 after that, 0x0 is passed on.
				while ((d.width == 0 && d.height == 0) && (counter++ < 10)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					d = parentWindow.getSize();
				}
				width = d.width;
				height = d.height;
			}
		}

		super.resize(width, height);
	}
}
