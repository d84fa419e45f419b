/*
 * Declares logging of a message, either alone or with a throwable.
 */
package ji.logging;

public interface jiLogger {
public abstract void log(String message);
public abstract void log(String message, Throwable t);
}
