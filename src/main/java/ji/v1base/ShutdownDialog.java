/*
 * Abstract AWT dialog that shows itself through a task runner, tracks its closing with a listener
 * thread, and serializes disposal. showModal starts a low-priority LoggingThread running a
 * CloseListener, which waits on its own monitor until a close event, the end of the show task or
 * signalDone sets its closed flag. For modal dialogs the caller polls that thread once a second,
 * within optional time limits, and hides the dialog if a limit runs out. dispose wraps the
 * subclass's doDispose in a SyncBoolean lock and runs it now or later depending on the
 * asyncDispose setting.
 */
package ji.v1base;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import app.awt.LoggingThread;
import app.document.DocumentParameters;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.SyncBoolean;

import valritor.logging.jiLogManager;

public abstract class ShutdownDialog extends java.awt.Dialog {
	/**
	 * Passed to every logging, ConfigStore and Environment call here, so one name both labels the
	 * output and selects the settings.
	 */
	protected String logName;

	protected String getLogName() {
		return logName;
	}

	public ShutdownDialog(String a_LogName, Frame a_Parent, String a_Title, boolean modal) {
		super(a_Parent, a_Title, modal);
		logName = a_LogName;
		// The asyncDispose setting for this log name decides whether dispose() queues its work
		// with Environment.invokeLater or runs it on the calling thread.
		runAsync = ConfigStore.getBoolean(DocumentParameters.asyncDispose, a_LogName);
	}

	/**
	 * Same as the Frame-owned constructor, for a dialog owned by another dialog.
	 */
	public ShutdownDialog(String a_LogName, Dialog a_Parent, String a_Title, boolean modal) {
		super(a_Parent, a_Title, modal);
		logName = a_LogName;
		runAsync = ConfigStore.getBoolean(DocumentParameters.asyncDispose, a_LogName);
	}

	public Container getContainer() {
		return this;
	}

	/**
	 * Only used to name the dialog in the trace messages written by dispose.
	 */
	public abstract String getDialogName();

	/* dispose() is final so that disposing always goes through the lock below */
	public final void dispose() {
		synchronized (lock) {
			// While a dispose action holds the lock, including a dispose() call made from within
			// doDispose, the call goes straight to Dialog.dispose instead of queuing another
			// action.
			if (lock.getValue()) {
				// When Environment.isSupported() is false, such a nested call does nothing at all.
				if (Environment.isSupported()) {
					if (jiLogManager.isTrace(2)) {
						jiLogManager.logText(logName, "Shutdown dialog: disposing super of " + getDialogName() + " dialog");
					}
					super.dispose();
				}
				return;
			}
		}
		Runnable action = new Runnable() {
			public void run() {
				boolean locked = false;
				try {
					// Lock until finished.
					synchronized (lock) {
						if (lock.getValue()) {
							// Trying to call dispose twice, do not permit this.
							return;
						}
						lock.setValue(true);
						// Records that this run set the flag, so the finally block clears it only
						// when this run owns it and never undoes another run's lock.
						locked = true;
					}

					if (jiLogManager.isTrace(2)) {
						jiLogManager.logText(logName, "Shutdown dialog: disposing " + getDialogName() + " dialog");
					}

					doDispose();
				} catch (Exception e) {
					jiLogManager.handleException(logName, e);
				} finally {
					if (locked) {
						synchronized (lock) {
							lock.setValue(false);
						}
					}
				}
			}
		};

		if (runAsync) {
			Environment.invokeLater(action, logName);
		} else {
			action.run();
		}
	}

	/**
	 * Subclass cleanup, called by the dispose action with the lock held.
	 */
	public abstract void doDispose();

	/**
	 * When true at the moment the show task runs, the dialog is not shown, but the listener is
	 * still marked closed.
	 */
	protected boolean resourcesReleased = false;

	/**
	 * Replaced in both constructors by the configured asyncDispose value.
	 */
	private boolean runAsync = true;

	/* Makes sure only one dispose action runs at a time */
	private SyncBoolean lock = new SyncBoolean(true, false);

	/**
	 * Visibility is checked on the calling thread first, and the actual hide is queued with
	 * Environment.invokeLater.
	 */
	public void hideSafely() {
		if (isVisible()) {
			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: request for hide() " + Thread.currentThread().getName());
			}
			Environment.invokeLater(new Runnable() {
				public void run() {
					try {
						// Checked again because the dialog may have been hidden between queuing
						// this task and running it.
						if (ShutdownDialog.super.isVisible()) {
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: hiding dialog in " + Thread.currentThread().getName());
							}
							ShutdownDialog.super.hide();
						} else {
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: ignoring request to hide (already hidden) in " + Thread.currentThread().getName());
							}
						}
					} catch (Exception e) {
						jiLogManager.handleException(logName, e);
					}
				}
			}, logName);
		} else {
			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: ignoring request to hide, we're already hidden");
			}
		}
	}

	/**
	 * Serves as both the dialog's window listener and the body of the listener thread. Its closed
	 * flag is guarded by its own monitor, so a close that happens before run() starts waiting is
	 * not lost.
	 */
	private class CloseListener extends java.awt.event.WindowAdapter implements Runnable {
		boolean closed = false;

		boolean started = false;

		public void windowClosed(java.awt.event.WindowEvent e) {
			synchronized (this) {
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: window closed");
				}
				closed = true;
				notify();
			}
		}

		/**
		 * A closing request also counts as closed, so the waiting thread is released as soon as
		 * the user asks to close.
		 */
		public void windowClosing(java.awt.event.WindowEvent e) {
			synchronized (this) {
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: window closing");
				}
				closed = true;
				notify();
			}
		}

		public boolean isClosed() {
			synchronized (this) {
				return closed;
			}
		}

		public synchronized void markStarted() {
			started = true;
		}

		/**
		 * Shows the dialog and brings it to the front. For a modal dialog, AWT's show() returns
		 * only once the dialog is hidden, so the closed flag below is set at that point.
		 */
		public Runnable createShowTask() {
			return new Runnable() {
				public void run() {
					markStarted();
					try {
						if (!resourcesReleased) {
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: showing dialog in " + Thread.currentThread().getName());
							}
							ShutdownDialog.super.show();
							ShutdownDialog.this.toFront();
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: finished showing dialog in " + Thread.currentThread().getName());
							}
						} else {
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: not showing dialog - resources already released");
							}
						}
						// Marks closed even when showing was skipped, so the listener thread never
						// waits for a window that was never opened.
						synchronized (CloseListener.this) {
							closed = true;
							CloseListener.this.notify();
						}
					} catch (Exception e) {
						jiLogManager.handleException(logName, e);
					}
					if (jiLogManager.isTrace(2)) {
						jiLogManager.logText(logName, "Shutdown dialog: closed listener sub-thread finished");
					}
				}
			};
		}

		public void run() {
			synchronized (this) {
				// there is a (legit) timing issue where the window may close before we have a chance to wait.
				// Hence we need a flag, closed, which is what we check for to make sure it hasn't happened before we wait.
				if (!closed) {
					try {
						if (jiLogManager.isTrace(2)) {
							jiLogManager.logText(logName, "Shutdown dialog: dialog opened, waiting for close");
						}
						// Untimed wait; only a notify from the close events, the show task,
						// signalDone or an interrupt ends it. Ending the thread is what showModal
						// watches with isAlive and join.
						wait();
					} catch (InterruptedException e) {
						if (jiLogManager.isTrace(2)) {
							jiLogManager.logText(logName, "Shutdown dialog: interrupt caught (dialog finished)");
						}
					}
				}
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: closed listener thread finished");
				}
			}
		}

		/**
		 * Lets showModal release the listener thread when no close event has arrived.
		 */
		public void signalDone() {
			synchronized (this) {
				closed = true;
				notify();
			}
		}
	}

	// If closeSeconds <= 0 then don't close automatically.  If > 0 then close after this many
	// seconds regardless of user activity.
	public void showModal(int closeSeconds) {
		// Overall limit in seconds on how long the caller waits; 0 means no limit.
		int timeout = 0;
		// A calling thread whose name contains "jiApplet.class" caps the wait at 120 seconds when
		// PlatformInfo.isPrintSupportedCached() is true.
		if (PlatformInfo.isPrintSupportedCached() && (Thread.currentThread().getName().indexOf("jiApplet.class") > -1)) {
			// This is running from an applet thread - could be a problem		
			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: attempt to show dialog from applet thread - may cause lockup");
			}
			timeout = 120;
		}

		try {

			Environment.applyDefaults(this, logName);

			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: creating dialog listener");
			}
			CloseListener listener = new CloseListener();
			LoggingThread thread = null;
			// The thread is started before the listener is registered and before showing, so a
			// close that arrives in between is caught by the closed flag.
			thread = new LoggingThread(this.logName, listener);

			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: starting listener thread");
			}
			thread.setPriority(java.lang.Thread.MIN_PRIORITY);
			thread.start();
			addWindowListener(listener);

			if (jiLogManager.isTrace(2)) {
				jiLogManager.logText(logName, "Shutdown dialog: invoking runnable");
			}
			// Only a modal dialog makes the caller wait; a non-modal one returns right after
			// handing over the show task.
			if (isModal()) {
				Environment.runTask(listener.createShowTask(), false, logName);
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: modal, waiting");
				}

				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: about to wait for modal dialog to close in " + Thread.currentThread().getName());
				}
				if (thread != null && thread.isAlive()) {
					if (GeneralUtil.isSecondFlagSet(logName)) {
						if (jiLogManager.isTrace(2)) {
							jiLogManager.logText(logName, "Shutdown dialog: parent is not visible, setting timeout 30s");
						}
						// This overrides the 120-second cap set for applet threads.
						timeout = 30;
					}
					// wait for the modal dialog to complete, within the timeout if one is set
					long start = System.currentTimeMillis();
					// Example: with timeout 30 and closeSeconds 0, the loop joins in one-second
					// steps until the thread ends or 30000 ms pass. With timeout 0 and
					// closeSeconds 10, the inner check fails after about 10000 ms and the loop
					// breaks.
					while (thread.isAlive() && (timeout <= 0 || (System.currentTimeMillis() - start) <= (timeout * 1000))) {
						if (closeSeconds <= 0 || (System.currentTimeMillis() - start) <= (closeSeconds * 1000)) {
							// The one-second join makes the time limits and the toFront call get
							// rechecked about once a second.
							thread.join(1000);
							if (GeneralUtil.isSecondFlagSet(logName)) {
								toFront();
								if (jiLogManager.isTrace(2)) {
									jiLogManager.logText(logName, "Shutdown dialog: bringing to front");
								}
							} else if (closeSeconds > 0) {
								if (jiLogManager.isTrace(2)) {
									// Integer division rounds down; with closeSeconds 10 and 3500
									// ms elapsed, it logs (10000 - 3500) / 1000 = 6 seconds.
									jiLogManager.logText(logName, "Shutdown dialog: waiting for close " + (((closeSeconds * 1000) - (System.currentTimeMillis() - start)) / 1000) + " seconds");
								}
							} else {
								if (jiLogManager.isTrace(2)) {
									jiLogManager.logText(logName, "Shutdown dialog: waiting for close (no timeout)");
								}
							}
						} else {
							if (jiLogManager.isTrace(2)) {
								jiLogManager.logText(logName, "Shutdown dialog: closing due to seconds timeout");
							}
							break;
						}
					}
					// Reached after a time limit expires. Hiding the still-open dialog ends a
					// modal show() call, which lets the show task finish.
					if (isVisible() && !listener.isClosed()) {
						if (jiLogManager.isTrace(2)) {
							jiLogManager.logText(logName, "Shutdown dialog: Timed out: auto-closing");
						}
						setVisible(false);
					}
				}
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: finished waiting");
				}

				// The listener is removed once waiting is over, so later window events no longer
				// reach it.
				removeWindowListener(listener);
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: removed window listener");
				}
			} else {
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: non modal, not waiting");
				}
				Environment.runTask(listener.createShowTask(), true, logName);
			}
			if (!listener.isClosed()) {
				// release the listener thread if it is still waiting
				if (jiLogManager.isTrace(2)) {
					jiLogManager.logText(logName, "Shutdown dialog: close listener not finished, finishing");
				}
				synchronized (listener) {
					listener.signalDone();
				}
			}
		} catch (Exception e) {
			jiLogManager.handleException(logName, e);
		}
	}

	protected boolean allowsReopen() {
		return false;
	}
}
