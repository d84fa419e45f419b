package com.renririx.util.api;

import java.util.Date;

/**
 * Receives the renderer's log output.
 */
public interface LoggerListener
{
	public void log(Throwable t);

	public void log(Date date, int type, String text);
}
