package app.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter output stream carrying a flag that is passed on to the wrapped
 * stream when that stream is of the same kind.
 */
public class PropagatingOutputStream extends FilterOutputStream
{

    /** Flag set through setFlag */
    protected boolean flag = false;


    /**
     * Create a new PropagatingOutputStream which writes output to an attached
     * output stream.
     * @param out the underlying output stream to be assigned
     */
    public PropagatingOutputStream(OutputStream out)
    {
        // The wrapped stream is held in out. setFlag checks it to pass the flag down a chain of
        // these streams, stopping at the first stream of another kind.
        super(out);
    }


    /**
     * Set the flag on this stream and on any wrapped PropagatingOutputStream.
     * @param newFlag new flag value
     * @throws IOException if output stream could not be accessed
     */
    public void setFlag(boolean newFlag) throws IOException
    {
        // Save the flag
        flag = newFlag;

        // If the underlying out stream is also an PropagatingOutputStream, set its flag too
        if (out instanceof PropagatingOutputStream)
        {
            ((PropagatingOutputStream)out).setFlag(newFlag);
        }
    }
}
