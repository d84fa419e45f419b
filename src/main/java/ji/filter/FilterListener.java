package ji.filter;

/**
 * Listener a viewer can give a plug-in filter for its events.
 */
public interface FilterListener
{
}
