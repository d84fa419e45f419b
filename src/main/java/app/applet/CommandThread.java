package app.applet;

import app.awt.LoggingThread;

/**
 * Thread that runs a command processor
 */
final class CommandThread extends LoggingThread
{
	/**
	 * Creates the thread
	  *
	 * @param name Name to be used for the thread
	 * @param r The runnable to execute
	 */
	public CommandThread(String name, Runnable r) { super(name, r); }
}
