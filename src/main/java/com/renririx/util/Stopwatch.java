/*
 * Measures wall-clock milliseconds between start and stop; getElapsed gives the stop time minus
 * the start time, so start must be called first.
 */
package com.renririx.util;

import java.util.Date;

public class Stopwatch {

	private long startTime;
	private long endTime;

	public Stopwatch() {	
		
	}

	public void start() {
		this.startTime = (new Date()).getTime();			
	} 
	
	public void stop(){
		this.endTime = (new Date()).getTime();
	}
	
	// Does nothing.
	public void log(String comment){
	}	
	
	public long getElapsed()
	{
		return endTime - startTime;  
	}
	
}
