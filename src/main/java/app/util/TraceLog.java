package app.util;

import valritor.logging.jiLogManager;

/**
 * Shared trace of messages that carry no log name (GeneralUtil.logMessage), with the last
 * seconds-per-tick ratio copied in while trace 7 is on.
 */
public class TraceLog {

    /** Seconds per progress tick, as set through GeneralUtil.setRatio. */
    public double ratio = 0;

    /**
     * Writes the message to the trace log without a log name.
     */
    public void record(String message) {
        jiLogManager.logText(null, message);
    }
}
