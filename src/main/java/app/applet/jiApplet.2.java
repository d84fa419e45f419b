package app.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import ji.applet.support.AppletSupport;
import ji.applet.support.JavaShutdownHandler;
import ji.applet.support.JsShutdownHandler;
import ji.applet.support.ShutdownTarget;
import app.document.DocEvent;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.document.pool.shared.PooledDocument;
import ji.ext.EventQueuePatch;
import ji.ext.IeShutdownListener;
import version.res.VersionInfo;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;
import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Applet lifecycle entry point. init, start and stop each run their worker either under the
 * dispatch lock and then appletLock, or directly, depending on useDispatchLock.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
	/**
	 * Static, so one instance's init changes it for every instance. Only the exact parameter
	 * values "true" and "false" change it; any other value keeps the current setting.
	 */
	public static boolean USE_STATIC_APPLET_DISPATCH_LOCK = false;

    private int containerType = 0;
    private int containerVersion = 0;
    private Window parentWindow = null;

    private final int noIndex = -1;

    private DocumentViewer document = null;
    private PooledDocument pool = null;
    private boolean documentPoolEnabled = false;

    private Applet parentApplet = null;

    private String language = null;
    private String baseFilename = null;
    private String defaultMessage = null;
    private String title = null;
    private String[] names = null;
    private String[] docParams = null;

    private StringHolder holder = new StringHolder();
    private String docsHome = null;
    private boolean allShutdownDialogsDisabled = false;
    private boolean disableShutdownFix = false;
	private boolean closed = false;
	private String edition = null;
	private boolean traceEnabled = false;
	private boolean commandsOpen = true;
	private boolean shuttingDown = false;

	private String[] extraArgs;
	private CommandProcessor commandProcessor = null;
	private AppletEventDispatcher eventDispatcher = null;

	private boolean inlineDestroy = true;

	private boolean disposed = false;

	private boolean quickMode = false;

	private static boolean timingEnabled = false;

	private ShutdownTarget shutdownHandler;

	public EventQueuePatch java_1_3_hangEventQueuePatch;

    String logName = null;

	private final Object appletLock = new Object();

	// when true, the lifecycle workers run while holding the dispatch lock and the applet lock
	private static boolean useDispatchLock = true;

	/**
	 * Does nothing once closed. Falls back to the container's own focus when not ready or when
	 * there is no document yet.
	 */
	final class FocusRequester implements Runnable {
		@Override
		public void run() {
			if ( !closed) {
				if (isReady6()) {
					if (document != null) {
						document.requestFocus();
					}
					else {
						jiApplet.super.requestFocus();
					}
				}
				else {
					jiApplet.super.requestFocus();
				}
			}
		}
	}

    private class StringHolder {
        String value = null;
    }

	/**
	 * Tries the JS handler first. The Java handler is only created when no handler exists yet, so
	 * a JS handler always takes precedence. The IE listener can only be attached to whichever
	 * handler ended up installed.
	 */
	private void installShutdownHandlers() {
		boolean success = false;
        if (!disableShutdownFix && ConfigStore.getBoolean(DocumentParameters.enableJsShutdownHandler, logName)) {
			if (shutdownHandler == null) {
                Applet applet = getActualApplet();
                if (applet instanceof Applet) {
					Object win = getJSWindow();
            		shutdownHandler = AppletSupport.createJsShutdownHandler(logName, applet, this, win, containerVersion);
					if (shutdownHandler != null) {
						AppletSupport.log(logName, "JS shutdown handler installed successfully");
						ensureCommandThread(); // make sure a working thread is ready
						success = true;
					}
					else {
						AppletSupport.log(logName, "Problem with JS shutdown handler - null");
					}
				}
				else {
					AppletSupport.log(logName, "Problem with JS shutdown handler - can't obtain parent applet");
				}
			}
			else {
				AppletSupport.log(logName, "Not installing JS shutdown handler - something already registered");
			}
        } else {
			AppletSupport.log(logName, "Not installing JS shutdown handler - not enabled");
		}

		// No Java handler is installed once shutdown has begun, whether it was flagged globally or
		// by this applet's stop.
		if (!isAppletShuttingDown() && !shuttingDown) {
			if (!allShutdownDialogsDisabled && !disableShutdownFix && shutdownHandler == null) {
				if (JavaShutdownHandler.isContainerSupported(containerType, containerVersion, logName)) {
					AppletSupport.log(logName, "Installing Java shutdown handler");
					shutdownHandler = new JavaShutdownHandler(logName, parentWindow, containerType, containerVersion);
					if (java_1_3_hangEventQueuePatch != null) {
						AppletSupport.log(logName, "Setting shutdown listener");
						shutdownHandler.setEventQueuePatch(java_1_3_hangEventQueuePatch);
					}
				}
				else {
					AppletSupport.log(logName, "Not installing Java shutdown handler - invalid container type");
				}
			}
			if (disableShutdownFix) {
				AppletSupport.log(logName, "Not installing shutdown fix - disabled by parameter");
			}
		}
		else {
			AppletSupport.log(logName, "Not installing Java shutdown handler - applet is already shutting down");
		}

		// Decide whether shutdown dialogs may be shown.
		boolean enableDialogs = false;
		if (allShutdownDialogsDisabled) {
			AppletSupport.log(logName, "Shutdown dialog: all shutdown dialogs disabled");
            enableDialogs = false;
		} else if (ConfigStore.getBoolean(DocumentParameters.enableAllShutdownDialogs, logName)) {
			AppletSupport.log(logName, "Shutdown dialog: all shutdown dialogs enabled override");
			// Logs the value the handler would have given, so the override can be compared against
			// it.
			AppletSupport.log(logName, "Shutdown dialog: answer would have been " + (shutdownHandler == null ? false : shutdownHandler.isSupported()));
            enableDialogs = true;
		} else {
            if (shutdownHandler != null) {
                enableDialogs = shutdownHandler.isSupported();
            }
		}
        // Shutdown in progress wins over every earlier choice, including the enable-all override.
        if (isAppletShuttingDown()) {
			AppletSupport.log(logName, "Turning off shutdown dialogs - viewer is already shutting down");
            enableDialogs = false;
        }
        GeneralUtil.setShutdownDialogsEnabled(logName, enableDialogs);
        // The IE listener is only attempted while not closed.
        if (!closed) {
            // Needs both the parameter and one of these two container types. Nothing is attached
            // when no handler exists, and failures are only logged.
            if (ConfigStore.getBoolean(DocumentParameters.enableIeShutdownHandler, logName) && (containerType == 5 || containerType == 3)) {
				if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "Attempting to install IE shutdown handler");
				}
				try {
					if (shutdownHandler != null) {
						if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "Setting IE shutdown handler on EP4");
						}
						IeShutdownListener ieListener = new IeShutdownListener(this, logName);
						shutdownHandler.setIeShutdownListener(ieListener);
					}
				}
				catch (Exception ex) {
					if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "Unable to install IE shutdown handler: " + ex.getMessage());
					}
				}
			}
		}
		else {
			if (jiLogManager.isTrace(2) || jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Not installing IE shutdown handler, this is a quickstart instance");
			}
		}
	}

	@Override
	public void init() {
		try {
			String name = Thread.currentThread().getName();
			// A failed version lookup is ignored, and the thread name then carries no version.
			try {
				String version = VersionInfo.getVersion(logName, false);
				name = name + " " + version;
			}
			catch (Throwable ex) {
			}
			String threadName = name + " " + logName;
			Thread.currentThread().setName(threadName);
			// Parameters are read before the lock flag is consulted, so the
			// useStaticAppletDispatchLock parameter affects this init.
			readStartupParameters();
			applyDocumentSettings();
			String val = getParameterWithDefault("useStaticAppletDispatchLock", null);
			if ("false".equals(val)) {
				USE_STATIC_APPLET_DISPATCH_LOCK = false;
			}
			else if ("true".equals(val)) {
				USE_STATIC_APPLET_DISPATCH_LOCK = true;
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "init start " + Thread.currentThread().getName() + " " + logName);
			}
			if (jiLogManager.isTraceNet() || jiLogManager.isTrace(18)) {
				jiLogManager.logText(logName, "Applet Init");
			}
			parentWindow = AppletSupport.findParentWindow(logName, getActualApplet());
			// Without a parent window, init returns before any worker runs. start and stop also
			// return early on a null parentWindow, so the applet stays inert.
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			containerType = AppletSupport.getContainerType(logName, parentWindow);
			containerVersion = AppletSupport.getContainerVersion(containerType, parentWindow, logName);
			if (!disableShutdownFix && AppletSupport.isHangFixNeeded(containerType, containerVersion)) {
				if (parentWindow != null) {
					if (jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "Installing 1.3 hang fix");
					}
					AppletSupport.installHangFix(logName, containerType, parentWindow, this);
				}
			}
			else if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Not installing 1.3 hang fix - disabled by disableShutdownFix=true");
			}
			commandsOpen = true;
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (useDispatchLock) {
					jiLogManager.logText(logName, "init synchronizing...");
				}
				else {
					jiLogManager.logText(logName, "init pre-start...");
				}
			}
			// Lock order is dispatch lock, then appletLock, in init, start and stop alike.
			// Reversing it in one place risks deadlock with another.
			if (useDispatchLock) {
				synchronized (getDispatchLock()) {
					if (jiLogManager.isTrace(33)) {
						jiLogManager.logText(logName, "init synchronized 1");
					}
					synchronized (appletLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "init synchronized 2");
						}
						initWorker();
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "init end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "init released dispatch lock");
				}
			}
			else {
				initWorker();
			}
		}
		catch (Exception ex) {
			jiLogManager.handleException(logName, ex);
			return;
		}
		finally {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Init done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "init end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void initWorker() {
		try {
			GeneralUtil.setInitializing(true);
			GeneralUtil.resetState();
			disposed = false;
			if (timingEnabled) {
				jiLogManager.setTrace(39, true);
				jiLogManager.logTime(logName, "Start1");
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "initA shuttingDown=" + GeneralUtil.isShuttingDown(logName));
				}
				// In direct mode initialize runs on this thread. Otherwise it is queued as command
				// 44 and runs later on the command thread.
				if (GeneralUtil.isDirectMode()) {
					inlineDestroy = false;
				}
				// quickMode selects the branch in stopWorker. It is set on every init, and is
				// false only where the platform requires a full stop.
				quickMode = true;
				if (PlatformInfo.isFullStopRequired()) {
					quickMode = false;
				}
				if (!inlineDestroy) {
					initialize();
				}
				else {
					addCommand(new DocEvent(44));
				}
			}
			else {
				setLayout(new BorderLayout());
				TextArea area = new TextArea("A previous version of viewONE needed to be removed which has just been completed.\nPlease restart your browser to use viewONE",
						2, 1, 3);
				area.setEditable(false);
				add(area, "Center");
				validate();
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "initC shuttingDown=" + GeneralUtil.isShuttingDown(logName));
			}
		}
		catch (Throwable ex) {
			throw ex;
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "init complete.");
		}
	}

	/**
	 * Returns "" when trace is off, when the handler is not a JS handler, or on any failure.
	 * Dialogs are offered unless all shutdown dialogs are disabled.
	 */
	public String onBeforeUnload(String s) {
		try {
			AppletSupport.log(logName, ">JS: onBeforeUnload()");
			if (!traceEnabled || !(shutdownHandler instanceof JsShutdownHandler)) {
				return "";
			}
			return ((JsShutdownHandler) shutdownHandler).onBeforeUnload(s, commandProcessor, !allShutdownDialogsDisabled);
		}
		catch (Throwable ex) {
			AppletSupport.log(logName, ">JS: onBeforeUnload() FAILED: " + ex.getMessage());
			return "";
		}
	}

	/**
	 * Same guards and "" fallback as onBeforeUnload.
	 */
	public String onBeforeUnloadResponse(boolean z) {
		try {
			AppletSupport.log(logName, ">JS: onBeforeUnloadResponse(" + z + ")");
			if (!traceEnabled || !(shutdownHandler instanceof JsShutdownHandler)) {
				return "";
			}
			return ((JsShutdownHandler) shutdownHandler).onBeforeUnloadResponse(z);
		}
		catch (Throwable ex) {
			AppletSupport.log(logName, ">JS: onBeforeUnloadResponse(" + z + ") FAILED: " + ex.getMessage());
			return "";
		}
	}

	@Override
	public void start() {
		try {
			// Cleared here so that a stop after a restart is not taken as a repeated stop.
			shuttingDown = false;
			// Parameters are read again on every start, not just in init.
			readStartupParameters();
			applyDocumentSettings();
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "start start " + Thread.currentThread().getName() + " " + logName);
			}
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Start");
			}
			GeneralUtil.appletStarted(logName);
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (useDispatchLock) {
					jiLogManager.logText(logName, "start synchronizing...");
				}
				else {
					jiLogManager.logText(logName, "start pre-start...");
				}
			}
			if (useDispatchLock) {
				synchronized (getDispatchLock()) {
					synchronized (appletLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "start synchronized");
						}
						startWorker();
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "start end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start released dispatch lock");
				}
			}
			else {
				startWorker();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		finally {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Start done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "start end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void startWorker() {
		if (jiLogManager.isTrace(11)) {
			jiLogManager.logText(logName, "startWorker called");
		}
		try {
			try {
				// The document is told it is running again before any startup work. Failures here
				// are ignored.
				if (document != null) {
					document.setAppletStopped(false);
				}
			}
			catch (Exception ex) {
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start");
				}
				// Same split as in initWorker. Startup runs inline, or is queued as command 45.
				if (!inlineDestroy) {
					runStartup();
				}
				else {
					addCommand(new DocEvent(45));
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start done");
				}
			}
		}
		catch (Exception ex) {
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "start complete.");
		}
	}

	@Override
	public void stop() {
		try {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Stop");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop start " + Thread.currentThread().getName() + " " + logName);
			}
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			// Guards against repeated stop calls until start clears the flag. The finally block
			// still runs on these early returns.
			if (shuttingDown) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop already called, returning");
				}
				return;
			}
			shuttingDown = true;
			// With pooling enabled, the shared shutting-down flag is left unset.
			if (!documentPoolEnabled) {
				GeneralUtil.setShuttingDown(logName, true);
			}
			if (shutdownHandler != null) {
				shutdownHandler.setStopping(true);
			}
			try {
				if (document != null) {
					document.setAppletStopped(true);
				}
			}
			catch (Exception ex) {
				jiLogManager.handleException(logName, ex);
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop pre-start...");
			}
			// The locked path passes false. The unlocked path passes true, which makes stopWorker
			// interrupt the command processor first and is also handed to destroy2.
			if (useDispatchLock) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
						|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop synchronizing...");
				}
				synchronized (getDispatchLock()) {
					synchronized (appletLock) {
						if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
								|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "stop synchronized");
						}
						stopWorker(false);
						if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
								|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "stop end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "stop released dispatch lock");
				}
			}
			else {
				stopWorker(true);
			}
		}
		catch (Throwable ex) {
			jiLogManager.handleException(logName, ex);
			return;
		}
		finally {
			// Runs on every exit, including the early returns above. So stopProcessing, shutdown
			// and stopFinished may be called more than once, and stopFinished is also called from
			// stopWorker's finally.
			if (commandProcessor != null) {
				commandProcessor.stopProcessing();
			}
			if (eventDispatcher != null) {
				eventDispatcher.shutdown();
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stopFinished called in stop()");
			}
			if (shutdownHandler != null) {
				shutdownHandler.stopFinished();
			}
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Stop Done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	/**
	 * z requests interrupting the command processor before anything else. In quick mode the steps
	 * are: stop processing, stop2, stopped handling, destroy2. Otherwise stop2 runs inline, or is
	 * queued as command 46.
	 */
	private void stopWorker(boolean z) {
		try {
			if (z && commandProcessor != null) {
				commandProcessor.interruptProcessing();
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
						|| jiLogManager.isTraceTime() || jiLogManager.isTrace(2) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop quick=" + quickMode);
					jiLogManager.logText(logName, "stop useCommandQueue=" + inlineDestroy);
				}
				GeneralUtil.prepareStop();
				if (!quickMode) {
					if (!inlineDestroy) {
						new Frame("test").setBounds(100, 100, 300, 100);
						stop2();
					}
					else {
						addCommand(new DocEvent(46));
					}
				}
				else {
					// The command processor is halted before stop2 and destroy2 run on this
					// thread.
					if (commandProcessor != null) {
						commandProcessor.stopProcessing();
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop1");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop2");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop3");
					}
					stop2();
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop4");
					}
					// Stopped handling needs a document and is skipped when the static skip flag
					// is set.
					boolean handleStop = document != null;
					if (DocumentViewer.skipAppletStopHandling) {
						handleStop = false;
					}
					if (handleStop) {
						doAppletStopped();
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop5");
					}
					destroy2(z);
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop6");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop7");
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stopFinished called in stopWorker");
			}
			if (shutdownHandler != null) {
				shutdownHandler.stopFinished();
			}
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "stop complete.");
		}
	}

	/**
	 * Runs the stopped handling at most once per document (guarded by isStopHandled), and never
	 * while pooling is enabled. Failures are only printed.
	 */
	private final void doAppletStopped() {
		try {
			if (document != null && !document.isStopHandled()) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
						|| jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "doAppletStopped3 ");
				}
				if (!documentPoolEnabled) {
					document.handleAppletStopped();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After this, parentWindow is null, so start and stop return at their early checks.
	 */
	private void clearReferences() {
		parentWindow = null;
		commandProcessor = null;
		eventDispatcher = null;
		parentApplet = null;
	}
}
