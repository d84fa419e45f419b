package app.document;

/**
 * A command queued for a command processor: its id, the data and the page index or text it works
 * on, and how it ended. Ids in use: 0 close, 44 init, 45 start, 46 stop, 47 destroy, 88 load the
 * entry in data at index, 93 reopen, 156 shut down, 174 send the event in data to the server
 * handler in argument.
 *
 * A command ends once: complete, fail or cancel. Each wakes the threads waiting on the command.
 * Subclasses extend complete and fail to learn how it ended, and onCleanup, which the processor
 * calls once the command has left its queue.
 */
public class DocEvent
{
	public final int commandId;
	public final Object data;
	public final int index;
	public final String argument;

	private boolean finished=false, cancelled=false;
	private Throwable error=null;

	public DocEvent(int commandId)
	{ this(commandId, null, -1, null); }

	public DocEvent(int commandId, Object data, int index)
	{ this(commandId, data, index, null); }

	public DocEvent(int commandId, Object data, String argument)
	{ this(commandId, data, -1, argument); }

	private DocEvent(int commandId, Object data, int index, String argument)
	{
		this.commandId=commandId;
		this.data=data;
		this.index=index;
		this.argument=argument;
	}

	/**
	 * The command has run.
	 */
	public synchronized void complete()
	{
		finished=true;
		notifyAll();
	}

	/**
	 * The command failed with the given error.
	 */
	public synchronized void fail(Throwable t)
	{
		error=t;
		finished=true;
		notifyAll();
	}

	/**
	 * The command will not run.
	 */
	public synchronized void cancel()
	{
		cancelled=true;
		finished=true;
		notifyAll();
	}

	/**
	 * The command is running and is asked to give way: it counts as cancelled, and it still ends
	 * through complete or fail.
	 */
	public synchronized void abort()
	{ cancelled=true; }

	/**
	 * An exclusive command runs at once instead of waiting its turn; a plain command is not.
	 */
	public boolean isExclusive()
	{ return false; }

	/**
	 * Called once the command has left the queue, after it ended.
	 */
	public void onCleanup()
	{ }

	@Override
	public synchronized String toString()
	{
		return "DocEvent "+commandId+(cancelled?" cancelled":"")+(error!=null?" failed: "+error:"")+(finished?" finished":"");
	}
}
