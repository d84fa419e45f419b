/*
 * A ModuleException subtype that only passes its message text on to ModuleException.
 */
package lorvarix.filter.email;

import ji.fileio.ModuleException;

public class ContentException extends ModuleException
{
    /**
     * Construct a ContentException
     */
    public ContentException(String format)
    {
        super(format);
    }
}
