package app.applet;

import java.util.Vector;

import app.document.DocEvent;
import app.net.EventSenderThread;
import ji.v1event.AppEvent;
import valritor.logging.jiLogManager;

/**
 * Processing thread for events to be sent to HTTP
 */
public class HttpCommandProcessor extends CommandProcessor
{
	private jiApplet applet=null;
	private EventSenderThread httpThread=null;
	private Vector pendingEvents=new Vector();

	/**
	 * Constructor
  	 *
	 * @param applet Applet the events are sent for
	 * @param name Name to be used for this processor
	 */
	public HttpCommandProcessor(jiApplet applet, String name)
	{ super(name); this.applet=applet; }

	@Override
	public void processCommand(DocEvent command)
	{		
		// Only command 174 is handled; any other id is ignored.
		switch (command.commandId)
		{
			case 174 :		
				// The event is queued before the thread check, so a new thread finds it waiting
				// and a running thread is woken by notifyAll.
				queueEvent(command);
			
				if (httpThread==null || !httpThread.isAlive())
				{
					if (jiLogManager.isTrace(43)) jiLogManager.logText(name, "Creating new jiFireHttpEventThread");
					// The command argument reaches the sender only when a new thread is created;
					// later arguments are unused while it is alive.
					httpThread = new EventSenderThread(pendingEvents, applet, command.argument);
					httpThread.setDaemon(true);
					httpThread.start();
				}
				else
				{ if (jiLogManager.isTrace(43)) jiLogManager.logText(name, "Reusing existing jiFireHttpEventThread"); }			
				break;
		}		
	}
		
	private void queueEvent(DocEvent command)
	{
		synchronized (pendingEvents)
		{ pendingEvents.add((AppEvent)command.data); pendingEvents.notifyAll(); }
	}
	
	/**
	 * Closes down any events in the queue and waits for the http thread to end
	 */
	@Override
	public void cleanup()
	{
		if (httpThread!=null)
		{
			try 
			{ 
				// The queue is cleared before join so the sender can finish; join has no timeout.
				httpThread.clearQueue();
				httpThread.join(); 
			} 
			catch (InterruptedException e1) { e1.printStackTrace(); } 
			finally { httpThread=null; } 
		}
		applet=null;
	}
}
