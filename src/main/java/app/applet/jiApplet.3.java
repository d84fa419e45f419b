package app.applet;

import java.applet.Applet;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import ji.applet.support.ShutdownTarget;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.document.DocEvent;
import app.document.DocumentConfig;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolFactory;
import ji.fileio.CacheDirectory;
import ji.sec.SecurityProperties;
import ji.secure.EncryptedParameters;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.OrderedProperties;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	/**
	 * Focus callback that delegates to the viewer or the applet.
	 * Ensures keyboard focus is directed to the document view. */
	final class FocusRequester implements Runnable {

		/** Requests focus on the viewer when it is active, otherwise on the applet. */
		@Override
		public void run() {
			if (!closed) {
				if (isViewerActive()) {
					if (document != null) {
						document.requestFocus();
					} else {
						jiApplet.super.requestFocus();
					}
				} else {
					jiApplet.super.requestFocus();
				}
			}
		}
	}

	private Window parentWindow = null;

	// Applet components
	private DocumentViewer document = null;
	private boolean documentPoolEnabled = false;
	private Applet parentApplet = null;

	private String language = null;
	private String baseFilename = null;
	private String pageCount = null;

	private String defaultMessage = null;

	private String eventFilterParam = null;

	private String[] names = null;

	private String[] pageParams = null;

	private String[] cachedLines = null;

	private String resourcePath = null;
	private String docsHome = null;

	private String edition = null;

	private String mayScript = null;
	private String appName = null;
	private SecurityPolicy permissions;

	private String cabBase = null;
	private String archiveName = null;

	private ConfigStore settings = null;

	private boolean linkEnabled = false;
	private boolean traceEnabled = false;

	private boolean destroyed2 = false;
	private int initCount = 0;
	private boolean destroying = false;
	private boolean pendingOpen = false;
	private boolean destroyed = false;

	private LoggingThread commandLock = null;

	// delayed command interface
	private CommandThread commandProcessor = null;
	private boolean inlineDestroy = true;
	private boolean disposed = false;

	private OrderedProperties cache = null; // cache of parameters

	// list of parameters retrieved from applet HTML
	public Hashtable htmlParamsList = new Hashtable<>();

	private boolean quickMode = false;

	private static boolean traceParams = false;

	private static ObjectList paramTracker = new ObjectList("jiApplet1");

	private ShutdownTarget shutdownHandler;
	private EncryptedParameters encryptedParameters;

	private boolean encryptedMode = false;

	private static boolean synchronizeDispatch = true;

	String logName = null;
	PageList currentDoc;
	private final Object dispatchLock = new Object();

	/** Text data holder class. */
	private class StringHolder {

		// data object
		String value = null;
	}

	/** destroy method. */
	@Override
	public void destroy() {
		try {
			if (jiLogManager.isTraceNet() || jiLogManager.showClose) {
				jiLogManager.logText(logName, "Applet Destroy");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "destroy start " + Thread.currentThread().getName() + " " + logName);
			}
			// The finally block below still runs after this early return, so shutdown
			// notification, reference clearing and pool flushing happen even when no parent window
			// was ever set.
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			// Only the first call reaches releaseResources; a repeated call still runs the whole
			// finally block again.
			if (this.destroyed) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "destroy already called, returning");
				}
				return;
			}
			this.destroyed = true;
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "JVM-destroy1");
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (synchronizeDispatch) {
					jiLogManager.logText(logName, "destroy synchronizing...");
				} else {
					jiLogManager.logText(logName, "destroy pre-start..");
				}
			}
			if (synchronizeDispatch) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "JVM-destroy2");
				}
				// lock the dispatch lock first, then the destroy lock
				synchronized (getDispatchLock()) {
					if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
						jiLogManager.logText(logName, "destroy synchronized 1");
					}
					synchronized (dispatchLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.showClose || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "destroy synchronized 2");
						}
						releaseResources(true);
						if (jiLogManager.isTrace(33) || jiLogManager.showClose || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "destroy end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "destroy released dispatch lock");
				}
			} else {
				// With dispatch synchronization off, resources are released without waiting for a
				// running dispatch to finish.
				releaseResources(true);
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "JVM-destroy3");
			}
		} catch (Throwable e) {
			jiLogManager.handleException(logName, e);
		} finally {
			// shutdown notify:
			try {
				try {
					if (shutdownHandler != null) {
						if (jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "notifying shutdown object destroyFinished");
						}
						// Runs even when releasing resources threw, so the shutdown target is
						// always told that destroy has finished.
						shutdownHandler.dispose();
					} else if (jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "not notifying shutdown object destroyFinished (null)");
					}
				} catch (Exception e) {
					jiLogManager.handleException(logName, e);
				}
			} finally {
				// Cleared in a finally block, so a failing dispose is never retried by a later
				// destroy call.
				shutdownHandler = null;
				try {
					clearReferences();
				} catch (Throwable e) {
				}
			}
			// ensure settings are released
			try {
				if (ConfigStore.isEnabled(DocumentParameters.CLEANUP_ON_DESTROY, logName)) {
					SecurityProperties.release(this, logName);
				}
				// flush concurrent pool
				try {
					// Each cleanup step below swallows its own failure so that one error cannot
					// skip the remaining steps.
					if (DocumentPoolFactory.isGlobalPoolCreated()) {
						DocumentPoolFactory.getGlobalPool().flush();
					}
				} catch (Throwable e) {
				}
			} finally {
				// With the document pool enabled, shared resources and settings are kept for other
				// users of the pool, and only this instance's cache directory is flushed.
				if (!documentPoolEnabled) {
					try {
						GeneralUtil.releaseResources(logName);
					} catch (Throwable e) {
					}
				} else {
					try {
						CacheDirectory cdir = CacheDirectory.forName(logName);

						if (cdir != null) {
							cdir.flush();
						}
					} catch (Throwable e) {
					}
				}
				try {
					GeneralUtil.register(null, logName);
				} catch (Throwable e) {
				}
				parentApplet = null;
				if (settings != null && !documentPoolEnabled) {
					settings.close();
					settings = null;

				}
			}
			if (jiLogManager.isTraceNet() || jiLogManager.showClose) {
				jiLogManager.logText(logName, "Applet Destroy done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "destroy end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void releaseResources(boolean interrupt) {
		try {
			// The disposed flag guards against disposing the viewer twice. In quick mode nothing
			// is disposed here at all.
			if (!this.disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "A-Destroy");
				}
				if (!quickMode) {
					if (!inlineDestroy) {
						// dispose without threading
						destroyNow(interrupt);
					} else {
						// dispose through the command thread
						addCommand(new DocEvent(47));
					}
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "A-Destroyed");
				}
			}
		} catch (Exception e) {
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "destroy complete.");
		}
	}

	/** performLinkCommand method. @param source source @param name name */
	public final void performLinkCommand(Object source, String name) {
		if (document != null) {
			// The source must be an AppEvent; any other type throws ClassCastException to the
			// caller.
			AppEvent appevent = (AppEvent) source;

			if (linkEnabled) {
				// dispatch to main viewer
				dispatchLinkEvent(appevent, name, document);
				// dispatch to sub-window, if opened:
				if (document.isSubWindowOpen()) {
					// The sub-window viewer is addressed by this applet's own name, not by the
					// name that was passed in.
					dispatchLinkEvent(appevent, this.appName, document.getSubWindowViewer());
				}
			}
		}
	}

	/** getRenderedImageChecksum method. @return rendered image checksum */
	public final String getRenderedImageChecksum() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum()");
		}
		// Stays null when tracing is off, the context is closing, there is no viewer, the checksum
		// is -1, or reading it fails. Otherwise it is the checksum in decimal.
		String retval = null;

		if (traceEnabled && !GeneralUtil.isClosing(logName)) {
			if (document != null) {
				try {
					long imageSize = document.getImageChecksum();

					if (imageSize != -1L) {
						retval = String.valueOf(imageSize);
					}
				} catch (Exception e) {
					if (jiLogManager.isTrace(31)) {
						jiLogManager.logText(logName,
								traceEnabled + ">JS: getRenderedImageChecksum() failed " + e.getMessage());
					}
				}
				if (jiLogManager.isTrace(31)) {
					jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() returning " + retval);
				}
			} else if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() null image");
			}
		} else if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() no init");
		}
		return retval;
	}

	private final void dispatchLinkEvent(AppEvent event, String viewerName, DocumentViewer viewer) {
		try {
			if (viewer != null) {
				if (traceEnabled) {
					// Only events with id 49 are handled, and only by viewers that report
					// isLink(); all others are ignored.
					if (event.getId() == 49 && viewer.isLink()) {
						if (jiLogManager.isTrace(31)) {
							jiLogManager.logText(logName, traceEnabled + ">JS: Event link = " + event.getLinkType());
						}
						switch (event.getLinkType()) {
						case 1:
							viewer.setAnnotationValue(event.getName(), event.getValue());
							break;
						case 2:
							viewer.setDocumentKey(event.getData());
							break;
						case 3:
							viewer.applyStatesAsync(event.getName(), event.getFlag());
							break;
						case 4:
							// The result of this query, and of hasPage below, is discarded.
							viewer.hasNamedItem(event.getName());
							break;
						case 5:
							viewer.setFilterText(event.getName());
							break;
						case 6:
							viewer.applyIdm(event.getName());
							break;
						case 7:
							viewer.setAutoFit(event.getFlag());
							break;
						case 8:
							viewer.toggleAutoFit();
							break;
						case 9:
							viewer.localize(event.getName());
							break;
						case 10:
							viewer.deleteItem();
							break;
						case 11:
							viewer.restoreItem();
							break;
						case 12:
							viewer.fitWidth();
							break;
						case 13:
							viewer.fitHeight();
							break;
						case 14:
							viewer.fitActual();
							break;
						case 15:
							viewer.searchText(event.getName(), event.getValue(), event.getOption(), event.getMode());
							break;
						case 16:
							viewer.findText(event.getName());
							break;
						case 17:
							viewer.flushAndSave(event.getFlag(), event.getCount());
							break;
						case 18:
							viewer.hasPage(event.getName(), event.getValue());
							break;
						// template values
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							// Types 19 to 26 share one handler, and the link type itself is passed
							// on to select the template.
							viewer.addTemplate(event.getLinkType(), event.getName(), event.getData());
							break;
						case 27:
							viewer.commitText(event.getName());
							break;
						case 28:
							viewer.toggleMode();
							break;
						case 29:
							viewer.showPrintDialog();
							break;
						case 30:
							viewer.resetToolState();
							break;
						case 31:
							viewer.setReadOnly(event.getFlag());
							break;
						case 32:
							viewer.setLabel(event.getName());
							break;
						case 33:
							viewer.setPropertyFlag(event.getName(), event.getProperty());
							break;
						case 34:
							viewer.emailPage(event.getName());
							break;
						case 35:
							viewer.printPage(event.getName());
							break;
						case 36:
							viewer.setShowMenu(event.getFlag());
							break;
						// Unknown link types are ignored without any log entry.
						default:
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed, never passed back to the link sender.
			e.printStackTrace();
		}
	}

	/* Parameters that are always read from the applet tag, even when
	 * parameter decryption is enabled. */
	private boolean isStartupParam(String parameterName) {
		// Names are matched case-insensitively. Any name listed here is read from the applet tag
		// and never from the encrypted parameters.
		if (parameterName.equalsIgnoreCase("encConfig")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("resourcePath")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("mayscript")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("cabbase")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("archive")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("doc")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("docRef")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("customResource")) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves a decoded parameter.
	 * @param parameterName parameter
	 * @return decoded value, or null without encrypted parameters
	 */
	public String getParameterDecode(String parameterName) {
		if (encryptedParameters != null) {
			return encryptedParameters.getParameter(parameterName);
		} else {
			return null;
		}
	}

	@Override
	public String getParameter(String name) {
		String retval;

		try {
			// Lookup order: encrypted parameters for non-startup names, then the parent applet,
			// then this applet's own tag.
			if (this.encryptedMode && !isStartupParam(name)) {
				retval = getParameterDecode(name);
			} else if (parentApplet == null) {
				retval = super.getParameter(name);
			} else {
				// The parentApplet == this check prevents endless recursion back into this method.
				if (parentApplet != this) {
					retval = parentApplet.getParameter(name);
				} else {
					retval = super.getParameter(name);
				}
			}
		} catch (Exception e) {
			// retry once on failure
			if (this.encryptedMode && !isStartupParam(name)) {
				retval = getParameterDecode(name);
			} else if (parentApplet == null) {
				retval = super.getParameter(name);
			} else {
				if (parentApplet != this) {
					retval = parentApplet.getParameter(name);
				} else {
					retval = super.getParameter(name);
				}
			}
		}
		try {
			// paramTracker is static, so each name is logged only once for all instances together.
			if (traceParams && retval != null && paramTracker != null) {
				if (!paramTracker.contains(name)) {
					jiLogManager.logText(logName, "TAG: " + name + " = " + retval);
					paramTracker.add(name);
				}
			}
		} catch (Exception e) {
		}
		return retval;
	}

	/** getParameterWithDefault method. @param name name @param defaultValue default
			value @return parameter with default */
	public String getParameterWithDefault(String name, String defaultValue) {
		return lookupParameter(name, defaultValue, true);
	}

	/**
	 * Order: parameter cache, then getParameter, then the default. A cached value hides the tag
	 * value.
	 */
	private String lookupParameter(String name, String defaultValue, boolean javaScriptMode) {
		String retval = null;

		try {
			if (this.cache != null) {
				retval = (String) cache.get(name);
			}
		} catch (Exception e) {
			retval = null;
		}
		if (retval == null) {
			retval = getParameter(name);
			if (retval == null) {
				retval = defaultValue;
			}
		}
		try {
			if (retval != null && javaScriptMode) {
				// The raw value is recorded here, even when it is blank and null is returned
				// below.
				htmlParamsList.put(name, retval);
			}
		} catch (Exception e) {
		}
		try {
			if (traceParams && retval != null && javaScriptMode) {
				if (!paramTracker.contains(name)) {
					jiLogManager.logText(logName, "TAGL: " + name + " = " + retval);
					paramTracker.add(name);
				}
			}
		} catch (Exception e) {
		}
		// Blank values become null, even a blank default: getParameterWithDefault("cabbase", "")
		// returns null when the tag has no value.
		if (GeneralUtil.isBlank(retval)) {
			return null;
		} else {
			return retval;
		}
	}

	private final void addCommand(DocEvent cmd) {
		if (jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "add command synchronizing");
		}
		// Uses the same monitor as ensureCommandThread, so creating the thread and enqueuing
		// happen as a single step.
		synchronized (this) {
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(logName, "add command synchronized");
			}
			queueCommand(cmd);
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(logName, "add command end synchronized");
			}
		}
	}

	/** Starts the command processor thread if it is not running yet. */
	private synchronized void ensureCommandThread() {
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
				|| jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "Queue Thread: " + commandLock);
		}
		// The command thread is started only once. An existing processor is reused when a new
		// thread has to be created.
		if (commandLock == null) {
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Creating new applet command processor thread");
			}
			if (commandProcessor == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "Creating new applet command processor");
				}
				commandProcessor = new CommandThread(this);
			}
			commandLock = new LoggingThread(this.logName, commandProcessor);
			commandLock.start();
		}
	}

	/** Passes a command to the command processor.
	* @param cmd */
	private final void queueCommand(DocEvent cmd) {
		try {
			ensureCommandThread();
			// If no processor exists, the command is dropped without notice.
			if (commandProcessor != null) {
				commandProcessor.enqueue(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getMyName() {
		return this.appName;
	}

	private final void reopenDocument() {
		try {
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(logName, "jiJustOPenDocument Open doc");
			}
			openCurrentDocument(false);
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(logName, "jiJustOPenDocument Done");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** nextDoc method. */
	public final void nextDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: nextDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				// Goes through the viewer's button handling, so it behaves like a button press;
				// the point and event are fixed placeholders.
				document.handleButton("nextd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "nextd"));
			}
		} catch (Exception e) {
		}
	}

	/** nextDocAction method. */
	private final void openNextDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use nextDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		// Bounds are not checked here; openDoc ignores indexes outside the list.
		openDoc(currentDoc.getCurrentIndex() + 1);
	}

	/** prevDoc method. */
	public final void prevDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: prevDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("prevd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "prevd"));
			}
		} catch (Exception e) {
		}
	}

	/** prevDocAction method. */
	private final void openPreviousDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use prevDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(currentDoc.getCurrentIndex() - 1);
	}

	/** firstDoc method. */
	public final void firstDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: firstDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("firstd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "firstd"));
			}
		} catch (Exception e) {
		}
	}

	/** firstDocAction method. */
	private final void openFirstDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use firstDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(0);
	}

	/** lastDoc method. */
	public final void lastDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: lastDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("lastd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "lastd"));
			}
		} catch (Exception e) {
		}
	}

	/** lastDocAction method. */
	private final void openLastDocument() {
		if (currentDoc == null) { // ignore call
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use lastDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(currentDoc.size() - 1);
	}

	/** openDoc method. @param index index */
	public final void openDoc(int index) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: openDoc(" + index + ")");
		}
		// Nothing happens unless the "openDoc" permission check at level 2 passes.
		if (permissions.check("openDoc", 2)) {
			if (currentDoc == null) { // ignore call
				if (jiLogManager.isTrace(31)) {
					jiLogManager.logText(logName,
							"Attempt to use openDoc(" + index + ") method without a multiple document setup");
				}
				return;
			}
			try {
				// Indexes are zero-based; negative values and values not below size() are ignored.
				if (currentDoc.hasEntries() && index >= 0) {
					boolean enableModeSwitchOnD = false;

					if (settings.getBoolean(DocumentParameters.MODE_SWITCH_ON_DOC)) {
						if (document.hasDocument()) {
							enableModeSwitchOnD = true;
						}
					}
					boolean requiresNewDocument = false;

					if (document != null) {
						requiresNewDocument = document.isEditable();
					}
					// skip only when the same document is requested and that state is set
					if (index != currentDoc.getCurrentIndex() || !requiresNewDocument) {
						if (index < currentDoc.size()) {
							document.forceReloadDocument();
							if (currentDoc.select(index)) {
								if (!document.isNavEnabled()) {
									document.setNavigationEnabled(true);
								}
								// Command 88 opens the selected entry and must be queued before
								// command 93; the command thread runs them in that order.
								addCommand(new DocEvent(88, this.currentDoc, index));
								addCommand(new DocEvent(93));
							} else {
								jiLogManager.logText(logName,
										traceEnabled + ">JS: Error openDoc(" + index + ") not defined.");
							}
						}
					}
				}
			} catch (Exception e) {
				jiLogManager.handleException(logName, e);
			}
		}
	}

	/** getDocIndex method. @return doc index */
	public final int getDocIndex() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocIndex()");
		}
		try {
			if (currentDoc == null) {
				// The index is one-based: an internal index of 2 is reported as 3. Without a
				// document list, or on error, the result is 1.
				return 1;
			} else {
				return currentDoc.getCurrentIndex() + 1;
			}
		} catch (Exception e) {
			return 1;
		}
	}

	public final String getDocReference() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocReference()");
		}
		try {
			String[] docRefs = null;

			if (currentDoc != null) {
				docRefs = currentDoc.getNames();
			}
			if (docRefs == null) {
				return "";
			} else {
				int index = getDocIndex();

				// Uses the one-based index minus one. A missing list, or an index out of range,
				// yields "".
				return docRefs[index - 1];
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** getNumDocs method. @return num docs */
	public final int getNumDocs() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getNumDocs()");
		}
		try {
			if (currentDoc == null) {
				return 1;
			} else {
				int docs = currentDoc.size();

				// An empty list is still reported as one document, so callers always see at least
				// 1.
				if (docs == 0) {
					return 1;
				} else {
					return docs;
				}
			}
		} catch (Exception e) {
			return 1;
		}
	}

	private void initialize() {
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
			jiLogManager.logText(logName, "jiInit");
		}
		// Only the exact lower-case value "true" switches on the global configuration.
		if ("true".equals(getParameterWithDefault("globalconfig", null))) {
			ConfigStore.initialized = true;
		}
		// The flags are reset on every call, so initialization can run again after a destroy.
		this.initCount++;
		this.destroying = false;
		this.pendingOpen = false;
		this.destroyed2 = false;
		try {
			// Startup values are read only while still null, so a repeated initialization keeps
			// the first values.
			if (this.cabBase == null) {
				this.cabBase = getParameterWithDefault("cabbase", "");
			}
		} catch (Exception e) {
		}
		try {
			if (archiveName == null) {
				archiveName = getParameterWithDefault("archive", "");
			}
		} catch (Exception e) {
		}
		try {
			if (mayScript == null) {
				mayScript = getParameterWithDefault("mayscript", null);
			}
		} catch (Exception e) {
		}
		try {
			if (resourcePath == null) {
				resourcePath = getParameterWithDefault("resourcePath", null);
			}
			if (resourcePath != null) {
				Environment.setResourcePath(resourcePath);
			}
		} catch (Exception e) {
		}
		// Blank values come back as null from the lookup, so they are normalized to "" here.
		if (GeneralUtil.isBlank(cabBase)) {
			cabBase = "";
		}
		if (GeneralUtil.isBlank(archiveName)) {
			archiveName = "";
		}
		try {
			String[] docParams = parseList("doc");
			String[] docRefParams = parseList("docRef");

			// The document list is replaced only when "doc" or "docRef" is present; the old list
			// is disposed first.
			if (docParams != null || docRefParams != null) {
				if (currentDoc != null) {
					currentDoc.dispose();
				}
				currentDoc = new PageList(docParams, docRefParams);
			}
		} catch (Exception e) {
		}
		try {
			pageParams = parseList("customResource");
		} catch (Exception e) {
		}
		// Each step has its own try block, so a failing step does not stop the later ones.
		try {
			PageList pageList = null;
			int index = -1;

			if (currentDoc != null) {
				pageList = currentDoc;
				index = currentDoc.getCurrentIndex();
			}
			// With no document list the pass uses a null list and index -1.
			loadDocument(pageList, index);
		} catch (Exception e) {
		}
	}

	/** loadDocument method. @param pageList page list @param index index */
	private void loadDocument(PageList pageList, int index) {
		try {
			loadConfiguration(pageList, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindHandler(DocumentConfig.Option option) {
		option.bind(this, this.settings);
	}
}
