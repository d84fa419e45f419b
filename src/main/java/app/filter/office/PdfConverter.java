/*
 * Wraps a PDF conversion object created by reflection from a fixed class name, following the same
 * pattern as DocumentRenderer. The constructor instantiates the target, wraps it in a
 * ReflectiveInvoker and hands it the optional renderer. convertToPdf then forwards to the target's
 * convertToPDF method. Logging follows the same logger-or-trace rules as DocumentRenderer.
 */
package app.filter.office;

import com.renririx.util.api.LoggerListener;
import com.renririx.util.api.Renderer;

import java.io.OutputStream;
import java.util.Date;

import ji.logging.jiLogger;
import app.util.GeneralUtil;
import app.util.ReflectiveInvoker;

import valritor.logging.jiLogManager;

public class PdfConverter 
implements LoggerListener {
		
	protected Object target = null;
	protected ReflectiveInvoker proxy = null;
	protected String name;
	protected jiLogger logger;
	protected final String logPrefix;
	
	/**
	 * A creation failure or a null instance is logged and thrown as a new Exception carrying only
	 * the description. A null renderer is skipped, so the target is never given one.
	 */
	public PdfConverter(String name, Renderer renderer, jiLogger logger, String logPrefix)throws Exception{
		
		String targetDescription = "PDF Converter";
		
		this.name = name;
		this.logger = logger;
		this.logPrefix = logPrefix;
		
		logMessage("Creating "+targetDescription);
		
		try{
			target = GeneralUtil.newInstanceWith ("com.renririx.ooxml.pdf.api.PDFConverter", name);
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
		
		if(renderer != null){
			logMessage("Setting renderer: " + renderer);
			proxy.invokeByName1("setRenderer", renderer);
		}
	}
	
	/**
	 * dpi is boxed to Integer for the reflective two-argument call, and a null result is returned
	 * as -1.
	 */
	public int convertToPdf (OutputStream os,int dpi) throws Exception{
		Integer integ = (Integer)proxy.invokeByName2("convertToPDF",os, new Integer(dpi));
		
		if(integ == null){
			return -1;
		}
		else{
			return integ.intValue();
		}		
	}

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

	public void log(Throwable t) {
		if(logger != null){
			logger.log(logPrefix+t.getMessage(), t);
		}
		else{
			jiLogManager.handleException(name, t);
		}
	}

	/**
	 * Target log callbacks are forwarded when trace level 40 is on or mode is 4.
	 */
	public void log(Date v, int mode, String text) {
		if((jiLogManager.isTrace(40)) || (mode == 4)){
			logMessage(text);
		}
	}	
}
