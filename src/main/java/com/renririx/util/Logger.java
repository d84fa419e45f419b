/*
 * Forwards log messages and exceptions to registered listeners in the order they were added; with
 * no listeners registered, each call does nothing.
 */
package com.renririx.util;

import com.renririx.util.api.LoggerListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class Logger {
	
	private ArrayList listeners = null;	

	public void logException(Exception e) {	
			
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		
		// level 4: error
		log(4,sw.toString());
		
		// Listeners receive the formatted trace as a level-4 message first, then the exception
		// itself.
		dispatchThrowable(e);				
	}

	public void log(int type,String message) {
		dispatch(message,type);
	}	
	
	public void addListener(LoggerListener listener){	
		if (listener == null) return;
		// The list is created on the first non-null listener; a listener added twice is called
		// twice.
		if (this.listeners == null) this.listeners = new ArrayList(); 
		listeners.add(listener);
	}
	
	private void dispatch(String message,int type){
		if (listeners == null) return;

		for (int cnt = 0; cnt < listeners.size(); cnt++)
		{	
			LoggerListener listener = (LoggerListener)listeners.get(cnt);
			listener.log(new Date(),type,message);
		}		
	}
	private void dispatchThrowable(Throwable t){
				
		if (listeners == null) return;

		for (int cnt = 0; cnt < listeners.size(); cnt++)
		{	
			LoggerListener listener = (LoggerListener)listeners.get(cnt);
			listener.log(t);
		}		
	}
	
}
