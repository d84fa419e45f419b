/*
 * Declares one query for whether an implementing object is enabled.
 */
package app.graphic;

public interface Indicator {
public boolean isEnabled();
}
