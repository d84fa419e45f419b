package ji.fileio;

/**
 * Tells that a file may not be read or written.
 */
public class NoFileAccessException extends Exception
{
}
