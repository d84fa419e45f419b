/*
 * Declares an empty interface with no methods, constants or nested types.
 */
package app.filter.office;

public interface OfficeMarker
{
}
