package valritor.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Static trace and log manager. Trace categories are switched by number and are shared by every
 * log name; output and start times are kept per log name. A line goes to the writer set for its
 * log name, or to System.out when none is set. While blockTrace is set nothing is written.
 */
public abstract class jiLogManager{

	public static boolean showClose = false;			// close and release steps
	public static boolean showAppletMethods = false;	// applet methods
	public static boolean showAppletSynchronize = false;	// applet synchronisation
	public static boolean monitorWaitLoops = false;		// sleeps in wait loops
	public static boolean blockTrace = false;			// silences all output while set

	private static final int TRACE_FOCUS = 0;
	private static final int TRACE_EXCEPTION = 5;
	private static final int TRACE_GENERAL = 11;
	private static final int TRACE_ANNOT = 12;
	private static final int TRACE_NET = 24;
	private static final int TRACE_PAINT = 26;
	private static final int TRACE_FILTER = 30;
	private static final int TRACE_JAVASCRIPT = 31;
	private static final int TRACE_TIME = 39;

	/**
	 * Trace parameters read by initTrace and the category each one switches. The names follow
	 * the option names of the trace dump (GeneralUtil.dumpOptions) and the traceFinalize parameter.
	 */
	private static final String[] PARAMETERS = {
		"traceAnnot", "traceAnnotationManagement", "traceAppletLifecycle", "traceBurn",
		"traceCache", "traceDecomp", "traceDir", "traceDisabledDialogs", "traceException",
		"traceExtendedCache", "traceFile", "traceFilter", "traceFocus", "traceHTML",
		"traceImageAdjustment", "traceJavascript", "traceKeys", "traceNet", "tracePaint",
		"tracePrefetch", "tracePrint", "tracePro", "traceQuick", "traceScrollbar", "traceSec1",
		"traceShutdownDialog", "traceSource", "traceSync", "trace", "traceTime"};
	private static final int[] CATEGORIES = {
		TRACE_ANNOT, 6, 4, 3,
		21, 18, 29, 20, TRACE_EXCEPTION,
		9, 22, TRACE_FILTER, TRACE_FOCUS, 14,
		27, TRACE_JAVASCRIPT, 32, TRACE_NET, TRACE_PAINT,
		25, 35, 34, 1, 8, 28,
		2, 19, 33, TRACE_GENERAL, TRACE_TIME};

	private static final boolean[] trace = new boolean[64];	// categories in use are 0 to 43
	private static boolean traceFinalize = false;

	private static final HashMap<String, LogTarget> logs = new HashMap<String, LogTarget>();
	private static final Object lock = new Object();

	/**
	 * Writer and start time of one log name.
	 */
	private static final class LogTarget{
		PrintWriter out = null;			// null writes to System.out
		long start = System.currentTimeMillis();
	}

	/**
	 * Reads the trace settings through the provider: the PARAMETERS categories, traceApplet
	 * (showAppletMethods) and traceFinalize. A parameter that is not set, or whose read fails,
	 * leaves its setting as it was; "true" in any case switches it on, any other value off.
	 */
	public static final void initTrace(String logName, jiTraceParameterProvider provider){
		synchronized(lock){
			target(logName);
		}
		if(provider == null){
			return;
		}
		for(int i = 0; i < PARAMETERS.length; i++){
			try{
				setTrace(CATEGORIES[i], parseFlag(provider.getParameter(PARAMETERS[i]), isTrace(CATEGORIES[i])));
			}catch(Exception exp){
			}
		}
		try{
			showAppletMethods = parseFlag(provider.getParameter("traceApplet"), showAppletMethods);
		}catch(Exception exp){
		}
		try{
			traceFinalize = parseFlag(provider.getParameter("traceFinalize"), traceFinalize);
		}catch(Exception exp){
		}
	}

	/**
	 * "true" in any case, spaces around it ignored, gives true; null gives current.
	 */
	private static final boolean parseFlag(String value, boolean current){
		return value == null ? current : value.trim().equalsIgnoreCase("true");
	}

	public static final boolean isTrace(int category){
		return category >= 0 && category < trace.length && trace[category];
	}

	/**
	 * General trace, the same as category 11.
	 */
	public static final boolean isTrace(){
		return isTrace(TRACE_GENERAL);
	}

	/**
	 * Numbers outside the category range are ignored.
	 */
	public static final void setTrace(int category, boolean flag){
		if(category >= 0 && category < trace.length){
			trace[category] = flag;
		}
	}

	public static final boolean isTraceTime(){
		return isTrace(TRACE_TIME);
	}

	public static final boolean isTraceNet(){
		return isTrace(TRACE_NET);
	}

	public static final boolean isTraceException(){
		return isTrace(TRACE_EXCEPTION);
	}

	public static final boolean isTracePaint(){
		return isTrace(TRACE_PAINT);
	}

	public static final boolean isTraceFinalize(){
		return traceFinalize;
	}

	public static final void setTraceFinalize(boolean flag){
		traceFinalize = flag;
	}

	/**
	 * Lists the categories switched on and the trace flags, one per line.
	 */
	public static final String getTraceValues(){
		StringBuffer sb = new StringBuffer("Trace categories:");
		for(int i = 0; i < trace.length; i++){
			if(trace[i]){
				sb.append(' ').append(i);
			}
		}
		sb.append("\nFinalize = ").append(traceFinalize);
		sb.append("\nApplet = ").append(showAppletMethods);
		sb.append("\nApplet Synchronize = ").append(showAppletSynchronize);
		sb.append("\nClose = ").append(showClose);
		sb.append("\nWait Loops = ").append(monitorWaitLoops);
		sb.append("\nBlocked = ").append(blockTrace);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Sets the writer of a log name. Null drops the log name with its start time, so later lines
	 * for it go to System.out again.
	 */
	public static final void setLogWriter(String logName, Writer writer){
		synchronized(lock){
			if(writer == null){
				logs.remove(logName);
			}else{
				target(logName).out = writer instanceof PrintWriter ? (PrintWriter)writer : new PrintWriter(writer, true);
			}
		}
	}

	/**
	 * Starts the time that logTime reports for the log name again.
	 */
	public static final void resetLogTimes(String logName){
		synchronized(lock){
			target(logName).start = System.currentTimeMillis();
		}
	}

	public static final void logText(String logName, String text){
		write(logName, text);
	}

	/**
	 * Logs the text with the milliseconds since resetLogTimes, or since the log name was first used.
	 */
	public static final void logTime(String logName, String text){
		long start;
		synchronized(lock){
			start = target(logName).start;
		}
		write(logName, "Time: " + text + " = " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * Logs only while the general trace (11) is on.
	 */
	public static final void logTraceText(String logName, String text){
		if(isTrace()){
			write(logName, text);
		}
	}

	/**
	 * Logs only while the annotation trace (12) is on.
	 */
	public static final void logAnnotText(String logName, String text){
		if(isTrace(TRACE_ANNOT)){
			write(logName, text);
		}
	}

	/**
	 * Logs only while the JavaScript trace (31) is on.
	 */
	public static final void logJavascriptText(String logName, String text){
		if(isTrace(TRACE_JAVASCRIPT)){
			write(logName, text);
		}
	}

	/**
	 * Logs only while the filter trace (30) is on.
	 */
	public static final void logFilterText(String logName, String text){
		if(isTrace(TRACE_FILTER)){
			write(logName, text);
		}
	}

	/**
	 * Logs the throwable with its stack trace.
	 */
	public static final void handleException(String logName, Throwable t){
		if(t != null){
			write(logName, stackTrace(t));
		}
	}

	/**
	 * Logs the throwable with its stack trace while the general (11) or exception (5) trace is on.
	 */
	public static final void logTraceStackTrace(String logName, Throwable t){
		if(t != null && (isTrace() || isTraceException())){
			write(logName, stackTrace(t));
		}
	}

	private static final String stackTrace(Throwable t){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString().trim();
	}

	/**
	 * Must be called holding lock.
	 */
	private static final LogTarget target(String logName){
		LogTarget target = logs.get(logName);
		if(target == null){
			target = new LogTarget();
			logs.put(logName, target);
		}
		return target;
	}

	private static final void write(String logName, String text){
		if(blockTrace){
			return;
		}
		String line = logName == null ? text : logName + ": " + text;
		synchronized(lock){
			LogTarget target = logs.get(logName);
			if(target != null && target.out != null){
				target.out.println(line);
				target.out.flush();
			}else{
				System.out.println(line);
			}
		}
	}
}
