package app.applet;

import java.util.Vector;
import app.document.DocEvent;
import app.document.PageList;
import app.document.DocumentViewer;
import app.util.PlatformInfo;
import app.util.GeneralUtil;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;
import valritor.util.StringUtil;

public class jiApplet extends jiAppletContainer  implements AppEventSink, AppletCallback, jiTraceParameterProvider
{
	private int containerType = 0;

	private DocumentViewer document = null;

	private String pageCount = null;

	private String defaultMessage = null;

	private String title = null;

	private String names[] = null;

	private StringHolder holder = new StringHolder();

	private String errorMessage = null;

	private String edition = null;

	private String activeColor2 = null;

	private boolean commandsOpen = true;

	private boolean shuttingDown = false;

	private boolean destroyed = false;

	private String[] extraArgs;

	private app.awt.LoggingThread commandLock = null;

	private CommandProcessor commandProcessor = null;

	String logName = null;

	private final Object dispatchLock = new Object();

	final class FocusRequester implements Runnable
	{
		public void run()
		{
			// Does nothing once closed; falls back to the container's own focus when not ready or
			// no document is loaded.
			if (!closed)
			{
				if (isReady6())
				{
					if (document != null)
					{
						document.requestFocus();
					}
					else
					{
						jiApplet.super.requestFocus();
					}
				}
				else
				{
					jiApplet.super.requestFocus();
				}
			}
		}
	}

	private class CommandProcessor implements Runnable, DocumentListener
	{
		jiApplet applet;
		private boolean stopRequested = false;

		private Vector queue = new Vector(3);

		private boolean busy = false;

		public CommandProcessor(jiApplet applet)
		{
			this.applet = applet;
		}

		public void enqueue(DocEvent command)
		{

			try
			{
				// Adding and notifying under one lock means a worker already waiting wakes for
				// this command.
				synchronized (queue)
				{
					queue.addElement(command);
					notifyWorker();
				}
			}

			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
			}
		}

		private void notifyWorker()
		{
			if (queue != null)
			{
				synchronized (queue)
				{
					queue.notify();
				}
			}
		}

		public void run()
		{
			DocEvent command = null;
			try
			{
				while (commandsOpen && !GeneralUtil.debugEnabled)
				{
					while (queue.size() > 0)
					{

						try
						{
							busy = true;
							// The head stays in the queue until it has finished, so waitForQueue
							// sees a non-empty queue for the whole run of the command.
							command = (DocEvent)queue.elementAt(0);
							processCommand(command);
						}
						catch (Exception e)
						{
							// A failing command is only printed, so the loop goes on with the next
							// one.
							e.printStackTrace();
						}
						finally
						{
							busy = false;
						}
						try
						{
							queue.removeElementAt(0);
						}

						catch (Exception e)
						{
							e.printStackTrace();
						}

						try
						{
							if (command != null)
							{
								command.b();
							}
						}

						catch (Exception e)
						{
						}
					}
					if (commandsOpen && queue != null)
					{
						synchronized (queue)
						{
							try
							{
								// The worker checks the queue size without the lock, so a notify
								// can come before it waits; the 5 second limit bounds that delay
								// and rechecks commandsOpen and debugEnabled.
								queue.wait(5000);
							}
							catch (InterruptedException ie)
							{
							}
						}
					}
				}

			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
				return;
			}
			catch (Error e)
			{
				jiLogManager.handleException(logName, e);
				return;
			}
			finally
			{
				// Commands left once the loop ends are never dispatched; each gets b(true) and a()
				// and is removed, even if one of those calls throws.
				try
				{
					DocEvent pending;
					if (queue != null)
					{
						while (queue.size() > 0)
						{
							try
							{
								busy = true;
								pending = (DocEvent)queue.elementAt(0);
								synchronized (pending)
								{
									pending.b(true);
									pending.a();
								}

							}
							finally
							{
								queue.removeElementAt(0);
							}
						}
					}

				}
				catch (Exception e)
				{
					jiLogManager.handleException(logName, e);
				}

				applet = null;
				if (queue != null)
				{
					synchronized (queue)
					{
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "notifyAll monitor");
						}
						// Wakes every thread still waiting on the queue monitor now that no worker
						// will notify it.
						queue.notifyAll();
					}
				}
				GeneralUtil.debugEnabled = false;
				commandLock = null;
				if (jiLogManager.isTrace(4))
				{
					jiLogManager.logText(logName, "command queue finished");
				}
			}
		}

		/**
		 * Polls in 10 ms steps until the queue is empty and no command is running, with no
		 * timeout; on Mac Java 1.1 it returns at once.
		 */
		private final void waitForQueue()
		{
			if (queue != null)
			{
				if (!PlatformInfo.isMacJava11Cached())
				{
					if (commandProcessor != null)
					{
						if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "Applet command processor waiting for commands");
						}
						commandProcessor.notifyWorker();
						if (queue.size() > 0)
						{
							while (queue.size() > 0)
							{
								StringUtil.sleepWithLog(10, 0,logName);
							}
						}
					}
					while (busy)
					{
						StringUtil.sleepWithLog(10, 0,logName);
					}
				}
			}
		}

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				if (queue != null)
				{
					// Setting the flag under the queue lock and notifying lets a waiting worker
					// see the stop.
					synchronized (queue)
					{
						stopRequested = true;
						queue.notify();
					}
				}

			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName,e);
				return;
			}
			finally
			{
				super.finalize();
			}
		}

		private final void processCommand(DocEvent command)
		{
			try
			{
				if (command != null)
				{
					if (jiLogManager.isTraceNet() || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
					{
						jiLogManager.logText(logName, "Applet processing command: " + command);
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
					{
						jiLogManager.logText(logName, "command " + command + " synchronizing...");
					}
					// Takes the container's dispatch lock before this applet's own lock; other
					// code taking both should use the same order.
					synchronized (getDispatchLock())
					{
						synchronized (dispatchLock)
						{

							if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
							{
								jiLogManager.logText(logName, "command = " + command + " synchronized");
							}

							// decide whether the command may still run after a stop request
							boolean execute = !stopRequested && (command.a != 47);
							if (DocumentViewer.annotationsAllowed)
							{
								execute = !stopRequested || (command.a == 47);
							}
							if (execute)
							{
								if (command.a == 47)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletDestroy start " + Thread.currentThread().getName()+" "+logName);
									}
								}
								else if (command.a == 46)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletStop start " + Thread.currentThread().getName()+" "+logName);
									}
								}
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
								{
									jiLogManager.logText(logName, "command " + command + " starting..");
								}
								dispatchCommand(command);
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
								{
									jiLogManager.logText(logName, "command " + command + " complete..");
								}
								if (command.a == 47)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletDestroy end " + Thread.currentThread().getName()+" "+logName);
									}
								}
								else if (command.a == 46)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletStop end " + Thread.currentThread().getName()+" "+logName);
									}
								}
							}
							else
							{
								// A skipped command gets the same b(true) and a() calls that
								// shutdown gives to commands still queued.
								if (command != null)
								{
									command.b(true);
									command.a();
								}
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33) || jiLogManager.isTrace(4))
								{
									jiLogManager.logText(logName, "command " + command + " not executed because stop already called");
								}
							}

						}
					}
					if (jiLogManager.isTrace(33) || jiLogManager.showClose)
					{
						jiLogManager.logText(logName, "process released dispatch lock");
					}
					if (jiLogManager.isTraceNet() || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
					{
						jiLogManager.logText(logName, "Applet processed command: " + command);
					}
				}
			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
			}
		}

		public void requestStop()
		{
			if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4))
			{
				jiLogManager.logText(logName, "Applet command processor stop request");
			}
			stopRequested = true;
			notifyWorker();
		}

		private final void dispatchCommand(DocEvent command)
		{
			try
			{
				switch (command.a)
				{
					case 44:
						applet.initialize();
						break;
					case 45:
						applet.runStartup();
						break;
					case 46:
						// Set before stop2 so later commands are refused by processCommand,
						// whether or not stop2 throws.
						stopRequested = true;
						applet.stop2();
						break;
					case 47:
						applet.destroy2(false);
						break;
					case 0:
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "processing close");
						}
						try
						{
							if (document != null)
							{
								document.discardDocument();
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "setting close finished");
							}
							synchronized (command)
							{
								command.a();
							}
						}
						catch (Throwable e)
						{
							command.a(e);
						}

						break;
					case 93:
						applet.reopenDocument();
						break;
					case 88:
						// document is used right after loading without a null check, so
						// loadDocument has to leave it set; the base URL also goes to any
						// sub-window viewer.
						loadDocument((PageList)command.r, command.b);
						applyBaseUrl(getCodeBase(), document);
						if (document.getSubWindowViewer() != null)
						{
							applyBaseUrl(getCodeBase(), document.getSubWindowViewer());
						}
						break;
					case 156:
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "processing close cmdShutdownApplet");
						}
						try
						{
							if (document != null)
							{
								document.discardDocument();
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "stopping client");
							}
							// Order matters: the document is discarded, then stop2 runs with
							// shuttingDown set, then destroy2 with destroyed set, and only then is
							// the command finished with a(); any failure on the way goes to a(e)
							// instead.
							shuttingDown = true;
							applet.stop2();
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "stopped client");
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "destroying client");
							}
							destroyed = true;

							applet.destroy2(false);

							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "destroyed client");
							}
							synchronized (command)
							{
								if (jiLogManager.isTrace(4))
								{
									jiLogManager.logText(logName, "setting close finished cmdShutdownApplet");
								}
								command.a();
							}
						}
						catch (Throwable e)
						{
							command.a(e);
						}

						break;
					default:
						break;
				}

			}
			finally
			{
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
				{
					jiLogManager.logText(logName, "Processed: " + command);
				}
			}
		}
	}

	public static interface DocumentListener
	{
		public void enqueue(DocEvent command);
	}

	private class StringHolder
	{
		String value = null;
	}
}
