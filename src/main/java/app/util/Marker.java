package app.util;

/**
 * Marker.
 */
public interface Marker
{
}
