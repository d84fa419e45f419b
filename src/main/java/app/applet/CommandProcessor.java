package app.applet;

import java.util.Vector;

import app.awt.ObjectList;
import app.document.DocEvent;
import app.document.DocumentFlags;
import app.util.ConfigStore;
import valritor.logging.jiLogManager;

/**
 * The generic class related to async command processors
 */
public abstract class CommandProcessor implements Runnable
{
	/**
	 * Held for the whole run loop; the finally block signals it once the loop ends.
	 */
	private Object runLock = new Object();
	/**
	 * Serialises processor creation across all instances.
	 */
	private static Object classLock = new Object();
	protected String name;
	
	/**
	 * Invoked to create the correct type of command processor
  	 *
	 * @param processorType Class of the processor to create
	 * @param extras Applet the processor works for
	 * @param name Name to be used for this processor (typically doc name)
	 */
	public static CommandProcessor create(Class processorType, Object extras, String name)
	{
		// Stays null for any processor type other than HttpCommandProcessor.
		CommandProcessor result=null;
		synchronized (classLock)
		{
			if (processorType.equals(HttpCommandProcessor.class))
				result=new HttpCommandProcessor((jiApplet)extras, name);
		}
		return result;
	}

	/**
	 * The queue also serves as the monitor for the worker's wait and for every notify on new work.
	 */
	private ObjectList commandQueue=new ObjectList("jiDocument10", 1);
	/**
	 * finished starts true so waitForCompletion returns at once if called before the worker has
	 * entered run.
	 */
	private boolean stopped=false, finished=true;
	protected boolean active=false, executing=false;
	private CommandThread processorThread=null;
	private DocEvent currentCommand=null;
	private BulkQueue bulkQueue=new BulkQueue();
	
	public CommandProcessor(String name)
	{
		this.name=name;
		if (jiLogManager.isTrace(2))
			jiLogManager.logText(name, active+": Creating command processor");
		startProcessorThread();
	}
	
	private void startProcessorThread()
	{
		processorThread = new CommandThread(name, this);
		// Daemon thread, so a live processor does not keep the JVM running.
		processorThread.setDaemon(true);	
		processorThread.start();		
	}

	/**
	 * Resets the flags and cancels anything still queued before the worker is started again.
	 */
	public void restart()
	{
		stopped=false;
		finished=true;
		cancelAll();
	}
	
	public void run()
	{		
		synchronized (runLock)
		{
			synchronized (this)
			{ finished=false; }
			try
			{
				// The loop exits only when stopped and the queue is empty, so commands queued
				// before stop are still drained.
				while (!isIdle())
				{
					executePending();
					synchronized (commandQueue)
					{
						if (commandQueue.size()>0)
							continue;
						
						// Wait for more commands unless stopped with an empty queue
						if (!isIdle()) commandQueue.wait(5000);
					}
				}
			}
			catch (Throwable e)
			{ 
				jiLogManager.handleException(name, e); 
			}
			finally 
			{
				if (jiLogManager.isTrace(4))
					jiLogManager.logText(name, "Command processor stopping");
				if (jiLogManager.isTrace(11) || jiLogManager.isTrace(2))
					jiLogManager.logText(name, active+": Command processor stopping");
				// Subclass cleanup runs before finished is set, so waitForCompletion returns only
				// after cleanup ends.
				cleanup();
				synchronized (this)
				{
					if (jiLogManager.isTrace(2))
						jiLogManager.logText(name, active+": Command processor finished flag set");
					finished=true;
					if (jiLogManager.isTrace(2))
						jiLogManager.logText(name, active+": Notifying this");
					notifyAll();
				}
				stopped=true;
				runLock.notifyAll();
			}
		}
	}
	
	/**
	 * This method shuts down the command processor
	 */
	public abstract void cleanup();
	
	/**
	 * Idle means stopped with nothing left queued; a running processor is never idle.
	 */
	private final boolean isIdle()
	{
		synchronized (commandQueue)
		{
			if (isStopped())
			{
				// See if there are commands still to process
				if (commandQueue.size()>0)
					return false;
				return true;
			}
			return false;
		}
	}

	/**
	 * Takes one command at a time and releases the queue lock before processing it, so enqueue is
	 * not blocked by a slow command.
	 */
	private final void executePending()
	{
		DocEvent nextCommand = null;
		do
		{
			nextCommand=null;
			synchronized (commandQueue)
			{
				if (commandQueue.size()>0)
				{
					nextCommand=(DocEvent)commandQueue.elementAt(0);
					commandQueue.remove(0);
				}
			}			
			try
			{
				// The flag is re-read for every command. When it is set, completion or failure is
				// recorded on the command and its waiters are woken. When it is not, an exception
				// leaves this method and ends the run loop.
				if (ConfigStore.getBoolean(DocumentFlags.SYNCHRONIZED_COMMANDS, name))
				{
					if (nextCommand!=null) synchronized (nextCommand)
					{
						try
						{
							executing=true;
							currentCommand=nextCommand;
							processCommand(nextCommand);
							currentCommand=null;
							executing=false;
							nextCommand.complete();
						}
						catch (Throwable e)
						{ currentCommand=null; executing=false; nextCommand.fail(e); }
						nextCommand.notifyAll();
					}
				}
				else
				{
					if (nextCommand!=null)
						processCommand(nextCommand);
				}
			}
			catch (Throwable e)
			{ throw e; }
		}
		while (nextCommand!=null);
	}
	
	/**
	 * Returns true if the background tasks have been stopped
	 */
	public synchronized boolean isStopped()
	{ return stopped; }
	
	/**
	 * Adds a command to the queue
	 */
	public void enqueue(DocEvent command, boolean addtoBulk)
	{
		try
		{
			// Once stopped, new commands are cancelled instead of queued.
			if (isStopped())
			{ if (command!=null) command.cancel(); return; }
			boolean handled=false;
			// Exclusive commands are executed immediately
			if (command.isExclusive())
			{
				if (currentCommand!=null)
					currentCommand.abort();
				processCommand(command);
				handled=true;
			}
			// The bulk queue takes commands only while enabled. While it is executing, new
			// commands are cancelled rather than queued.
			if (addtoBulk)
			synchronized (bulkQueue)
			{
				if (bulkQueue.enabled)
				{
					if (!bulkQueue.executing)
					{
						if (jiLogManager.isTrace(31)) 
							jiLogManager.logText(name, "Adding command to bulk queue ready for execution");
						bulkQueue.addElement(command);
					}
					else
					{
						if (jiLogManager.isTrace(31)) 
							jiLogManager.logText(name, "Discarding JS call as bulk queue is executing");
						if (command!=null) command.cancel(); 
					}
					handled=true;
				}
			}
			if (!handled)
			{
				synchronized (commandQueue)
				{
					commandQueue.add(command);
					commandQueue.notify();
				}
			}
			
			/* 
			 * If thread has died, then restart it
			 */ 
			if (processorThread!=null && !processorThread.isAlive())
			{
				restart();
				startProcessorThread();
			}
		}
		catch (Throwable e)
		{
			// Any failure while queueing cancels the command so its waiters are released.
			if (command!=null) command.cancel();
		}
	}

	/**
	 * Adds the command to the queue
  	 *
	 * @param command The outbound command to add
	 */
	public void enqueue(DocEvent command)
	{ enqueue(command, false); }
	
	/**
	 * Stops the processing thread
	 */
	public void stop()
	{
		// stopped is set under this to match isStopped, then the worker is woken so it re-checks
		// isIdle.
		synchronized(this)
		{
			if (jiLogManager.isTrace(4))
				jiLogManager.logText(name, "Command queue stop issued");
			stopped=true;
		}
		synchronized (commandQueue)
		{ commandQueue.notify(); }
	}
	
	/**
	 * Waits for the processing thread to finish
	 */
	public void waitForCompletion()
	{
		if (jiLogManager.isTrace(4))
			jiLogManager.logText(name, "waiting for completion of command");
		// Now wait for completion of current command - if still active
		synchronized (this)
		{
			if (!finished)
			{
				try
				{

					if (jiLogManager.isTrace(4))
						jiLogManager.logText(name, "Now waiting on this for finish");
					// Waits at most 120000 ms (two minutes) for the finished notify and does not
					// re-check finished afterwards.
					wait(120000);
					if (jiLogManager.isTrace(4))
						jiLogManager.logText(name, "finished waiting");
				}
				catch (InterruptedException e)
				{
					if (jiLogManager.isTrace(4))
						jiLogManager.logText(name, "Couldn't wait for completion: interrupted");
					jiLogManager.handleException(name, e);
				}
				catch (Throwable e1)
				{
					if (jiLogManager.isTrace(4))
						jiLogManager.logText(name, "Couldn't wait for completion: exception");
					jiLogManager.handleException(name, e1);
				}
			}
			else
			{
				if (jiLogManager.isTrace(4))
					jiLogManager.logText(name, "Already completed #2");
			}
		}
	}
	
	/**
	 * Cancels any outstanding commands in the queue
	 */
	public final void cancelAll()
	{
		try
		{
			synchronized (commandQueue)
			{
				// Every queued command is cancelled before the queue is cleared, so none is
				// dropped silently.
				for (int i=0;i<commandQueue.size();i++)
				{
					DocEvent command=(DocEvent)commandQueue.elementAt(i);
					command.cancel();
				}
				commandQueue.clear();
				commandQueue.notify();
			}
		}
		catch (Exception e)
		{ }
	}
	
	/**
	 * Called to actually process the command
  	 *
	 * @param command The command taken from the queue
	 */
	public abstract void processCommand(DocEvent command);

	/**
	 * Stops the processing thread
  	 *
	 * @param wait Wait for completion of thread if this is set
	 */
	public void shutdown(boolean wait)
	{
		stop();
		if (wait) waitForCompletion();
	}

	/**
	 * Stops then waits for completion of the thread
	 */
	public void shutdownAndWait()
	{ shutdown(true); }

	/**
	 * Queue for commands for execution
	 */
	public class BulkQueue extends Vector { 
    	/**
    	 * These flags are private to the outer class; no code here sets them, so by default
    	 * nothing is added to the bulk queue.
    	 */
    	private boolean enabled=false, executing=false; 
	}	

}
