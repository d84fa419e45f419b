package app.net;

/**
 * The server did not take what the viewer sent, such as a saved document.
 */
public class jiServerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public jiServerException(String message)
    {
        super(message);
    }
}
