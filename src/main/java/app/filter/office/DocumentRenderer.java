/*
 * Wraps a rendering object created by reflection from a class name and forwards calls to it
 * through a ReflectiveInvoker held in proxy. The constructor builds the target, registers this
 * object as its logger listener, passes on the optional image decoder, status listener and font
 * finder, enables itext mode and sets a cache path. After that, each public method calls a target
 * method by name and unboxes the result, returning -1 when the target returns null. Log output
 * goes to the supplied logger when there is one, and otherwise to jiLogManager behind trace
 * checks.
 */
package app.filter.office;

import com.renririx.font.api.FontFinder;
import com.renririx.io.api.StreamUtilities;
import com.renririx.util.api.LoggerListener;
import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.Renderer;
import com.renririx.util.api.StatusListener;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.InputStream;
import java.util.Date;

import ji.logging.jiLogger;
import app.util.GeneralUtil;
import app.util.ReflectiveInvoker;
import ji.fileio.CacheDirectory;

import valritor.logging.jiLogManager;

public class DocumentRenderer 
implements LoggerListener, Renderer {
		
	protected Object target = null;
	protected ReflectiveInvoker proxy = null;
	protected String name;
	protected jiLogger logger;
	protected final String logPrefix;
	protected MultiFormatImageDecoder imageDecoder;
	protected StreamUtilities streamUtilities;
	protected StatusListener statusListener;
	protected FontFinder fontFinder;
	
	/**
	 * className is instantiated with name as its argument. Any failure, or a null instance, is
	 * logged and thrown as a new Exception that carries only the description, so the original
	 * cause is not passed on.
	 */
	public DocumentRenderer (String className, String targetDescription, String name, MultiFormatImageDecoder imageDecoder, StreamUtilities streamUtilities, jiLogger logger, String logPrefix, StatusListener statusListener,FontFinder fontFinder)throws Exception{
		
		this.name = name;
		this.logger = logger;
		this.logPrefix = logPrefix;
		this.fontFinder = fontFinder;
		this.streamUtilities = streamUtilities;
		this.statusListener = statusListener;
		this.imageDecoder = imageDecoder;
		
		logMessage("Creating "+targetDescription);
		
		try{
			target = GeneralUtil.newInstanceWith (className, name);
		}
		catch(Exception excptn){
			logMessage("Unable to create "+targetDescription);
			throw new Exception("Unable to create "+targetDescription);
		}
		if(target == null){
			logMessage("Unable to create "+targetDescription);
			throw new Exception("Unable to create "+targetDescription);
		}
		
		proxy = new ReflectiveInvoker(target,name);
		
		if(proxy == null){
			logMessage("Unable to create "+targetDescription+" 2");
			throw new Exception("Unable to create "+targetDescription+" 2");
		}

		// Set the logger
		logMessage("Setting logger: " + this);
		// This wrapper is registered before the optional collaborators, so the target already has
		// a logger listener for every later setup call.
		proxy.invokeByName1("addLoggerListener", this);
		
		// The decoder, status listener and font finder are each optional; a null one is simply not
		// passed to the target.
		if(imageDecoder != null){
			logMessage("Setting image decoder: " + imageDecoder);
			proxy.invokeByName1("setImageDecoder", imageDecoder);
		}			
		
		if(statusListener != null){
			logMessage("Setting status listener: " + statusListener);
			proxy.invokeByName1("addStatusListener", statusListener);
		}
		
		if(fontFinder != null){
			logMessage("Setting font finder");
			proxy.invokeByName1("setFontFinder", fontFinder);
		}		
		
		setItextMode(true);
		
		// The cache path comes from the CacheDirectory instance keyed by the same name given to
		// the target.
		proxy.invokeByName1("setCachePath",CacheDirectory.getInstance(name).getPath());
	}
	
	/**
	 * Here the name parameter is the target method to invoke with the stream, and it shadows the
	 * name field. A null result becomes -1.
	 */
	public int convert (InputStream stream,String name) throws Exception{
		Integer integ = (Integer)proxy.invokeByName1(name, stream);
		
		if(integ == null){
			return -1;
		}
		else{
			return integ.intValue();
		}
	}
	
	public int render(Graphics2D g,int pageIndex,float sf,Rectangle r)throws Exception{
		// Per-page trace output needs both trace levels 30 and 40 enabled.
		if(jiLogManager.isTrace(30) && jiLogManager.isTrace(40)){
			jiLogManager.logText(name, "Calling renderer for page "+pageIndex);
		}
		
		// The primitive arguments are boxed for the reflective four-argument call. A null result
		// maps to -1, as in the other forwarding methods.
		Integer integ = (Integer)proxy.invokeByName4("render",g,new Integer(pageIndex),new Float(sf),r);
		
		if(integ == null){
			return -1;
		}
		else{
			return integ.intValue();
		}
	}

	public void close()throws Exception{
		proxy.invokeNoArgsByName("close");
	}
	
	public int blockForPage(int pageIndex) throws Exception{
		Integer integ = (Integer)proxy.invokeByName1("blockForPage",new Integer(pageIndex));
		
		if(integ == null){
			return -1;
		}
		else{
			return integ.intValue();
		}
	}
	
	public int getPageCount()throws Exception{
		Integer integ = (Integer)proxy.invokeNoArgsByName("getPageCount");
		
		if(integ == null){
			return -1;
		}
		else{
			return integ.intValue();
		}
	}
	
	/**
	 * The target returns widths and heights as Float; null gives -1.
	 */
	public float getPageWidth(int pageIndex)throws Exception{
		Float valDouble = (Float)proxy.invokeByName1("getPageWidth",new Integer(pageIndex));
		
		if(valDouble == null){
			return -1;
		}
		else{
			return valDouble.floatValue();
		}
	}
	
	public float getPageHeight(int pageIndex)throws Exception{
		Float valDouble = (Float)proxy.invokeByName1("getPageHeight",new Integer(pageIndex));
		
		if(valDouble == null){
			return -1;
		}
		else{
			return valDouble.floatValue();
		}
	}	
	
	public void setItextMode (boolean value)throws Exception{
		Integer integ = (Integer)proxy.invokeByName1("setItextMode",new Boolean(value));
	}

	/**
	 * With no logger supplied, messages reach jiLogManager only when trace level 30 is on.
	 */
	public void logMessage(String text) {
		if(logger != null){
			logger.log(text);
		}
		else{
			if(jiLogManager.isTrace(30)){
				jiLogManager.logText(name, text);
			}
		}
	}

	/**
	 * When a logger exists, the throwable's message gets logPrefix in front of it. Otherwise
	 * jiLogManager handles the throwable under the renderer name.
	 */
	public void log(Throwable t) {
		if(logger != null){
			logger.log(logPrefix+t.getMessage(), t);
		}
		else{
			jiLogManager.handleException(name, t);
		}
	}

	/**
	 * This is the target's log callback. The text is forwarded when trace level 40 is on or mode
	 * is 4, whatever the date, and then follows logMessage's logger-or-trace rule.
	 */
	public void log(Date v, int mode, String text) {
		if((jiLogManager.isTrace(40)) || (mode == 4)){
			logMessage(text);
		}
	}	
}
