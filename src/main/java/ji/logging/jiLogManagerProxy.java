/*
 * Forwards messages and exceptions to jiLogManager under the log name fixed at construction, and
 * silently drops null messages.
 */
package ji.logging;

import valritor.logging.jiLogManager;

public class jiLogManagerProxy implements jiLogger {
private String logName;

public jiLogManagerProxy(String logName) {
    this.logName = logName;
    }

public void log(String message) {
    if (message != null) {
        jiLogManager.logText(logName, message);
        }
    }

public void log(String message, Throwable t) {
    log(message);
    // The exception is handed over even when the message was null and therefore not logged.
    jiLogManager.handleException(logName, t);
    }
}
