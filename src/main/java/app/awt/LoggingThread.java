package app.awt;

import valritor.logging.jiLogManager;

/**
 * This class is for thread initialisation and
 * the tracking of 'active' threads.
 * The threads are also provided with the class loader
 * of this class as their ContextClassLoader.
 */
public class LoggingThread extends Thread {
	/**
	 * This variable will track the number of
	 * instantiated threads
	 */
	private static int activeCount=0;
	/**
	 * totalCount gives each thread a sequential id starting at 1.
	 */
	private static int totalCount=0;

	/**
	 * A identifier or name for the thread
	 */
	private int id=0;
	private String logName=null;

	/**
	 * Thread initializer
	 */
	public LoggingThread(String logName,Runnable runnable)
	{
		//safe name, in case exceptions are thrown before a name can be set
		super(runnable,runnable.getClass().getName()+" "+logName);
		this.logName=logName;
		synchronized (LoggingThread.class)
		{
			this.activeCount++;
			this.totalCount++;
			this.id=this.totalCount;
		}
		
		try
		{
		    setName(""+this.id+" "+runnable.getClass().getName()+" "+logName);
		}
		catch (Throwable e)
		{
		    //ignore
		}
	}

	/**
	 * Run method
	 * The contextclassloader is initialised in this method
	 * then the default code will run
	 */
	public void run()
	{
		//Override the default classloader
		try
		{
			// Runs the target with this class's loader as context loader. If that fails, the error
			// is logged and the target still runs.
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		}
		catch (Exception e)
		{
			jiLogManager.logText(logName,""+this.id+" - Could not set context classloader due to the following: "+e.toString());
		}
		
		try
		{
		    // Anything the target throws is logged here and does not reach the uncaught exception
		    // handler.
		    super.run();
		}
		catch (Throwable e)
		{
		    jiLogManager.logText(logName,"Thread failed: " + this.getName());
		    jiLogManager.handleException(logName,e);
		}
	}

	/**
	 * Invoke the default start method
	 */
	public void start()
	{
		super.start();
	}

	/**
	 * Decrements the active thread count
	 */
	public void finalize()
	{
		// The active count drops only when the object is finalized, not when run ends.
		synchronized (LoggingThread.class)
		{
			this.activeCount--;
		}
	}
}
