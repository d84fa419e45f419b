package app.net;

/**
 * The loader a view fetches its document's pages and resources through.
 */
public interface NetConnection
{
}
