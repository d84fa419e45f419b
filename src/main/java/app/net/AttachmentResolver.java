/*
 * Turns a reference such as doc#attach=2.1 into the value of the innermost attachment it names,
 * working through Connection2. It first resolves the base URL, then asks the connection for each
 * deeper level's URL as built by AttachmentReference.toUrl, and stops at the first level that
 * cannot be resolved that way. Each remaining level is extracted by opening the last resolved
 * value, running a filter over it through FilterFactory, and fetching the indexed attachment item
 * from that filter. Each level's PageImage and FileHandle are released before the next level is
 * opened, and the finally block releases the last pair.
 */
package app.net;

import app.document.DocumentItem;
import app.document.DocumentViewer;
import app.document.ItemWriter;
import app.image.PageImage;
import app.util.MimeTypes;
import ji.filter.FilterFactory;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;

/**
 * Resolve strings specifying paged/embedded attachment file references into their content.
 */
public class AttachmentResolver
{
    /**
     * Returns defaultValue when the reference has no '#', when parse returns null, or when the
     * base URL resolves to null. Otherwise it returns the value of the deepest level reached.
     * Errors from opening, filtering or fetching propagate after the open level is released.
     */
    public static String resolveAttachmentReference(String initialReference, String defaultValue,
                                                    Object caller, String logSource, Connection2 conn,
                                                    boolean ignoreOwnerURL) throws Exception
    {
        // check for '#' reference
        if (initialReference.indexOf('#') == -1) return defaultValue;

        FileHandle fh = null;
        DocumentViewer parent = null;
        // Only a DocumentViewer caller is passed on as the parent to the filter and to release;
        // for any other caller, null is passed.
        if (caller instanceof DocumentViewer)
        {
          parent = (DocumentViewer)caller;
        }

        String currentRef = null;

        String currentValue = defaultValue;
        String prevValue = currentValue;

        AttachmentReference attachmentRef = AttachmentReference.parse(initialReference, logSource);
        currentRef = null;
        PageImage pi = null;

        // The mime type and extension come first from the full reference. For each extracted level
        // they are replaced by cached metadata when that is present.
        String mimeType = MimeTypes.getMimeTypeOfName(initialReference);
        String extension = MimeTypes.getExtensionForType(mimeType);
        int numPages = -1;

        if (attachmentRef != null)
        {
            // resolve url, ensuring any original owner/start page info is also
            // resolved. - and request embedded attachment pages from that
            String embeddedAttachmentRange = null;

            // retrieve ref for next attachment - in same or nested doc
            currentRef = attachmentRef.getBaseUrl();
            try
            {
                // if ignoreOwnerURL true, then the url has been resolved already
                // and the owner url is the value
                if (ignoreOwnerURL)
                {
                    currentValue = currentValue;
                    numPages = 0;
                }
                else
                {
                    currentValue = conn.resolveUrl(currentRef,false);
                }

                // If the base cannot be resolved, the caller's default is returned.
                if (currentValue == null)
                    return prevValue;
                prevValue = currentValue;

                // First pass: levels the connection can already resolve by URL are taken without
                // opening any document. currentRef tracks the URL of the last resolved level, and
                // prevValue holds its value.
                while (attachmentRef.hasRemaining())
                {
                    currentValue = conn.resolveUrl(attachmentRef.toUrl(),false);
                    if (currentValue == null)
                        break;

                    currentRef = attachmentRef.toUrl();
                    prevValue = currentValue;
                    attachmentRef.advance();
                }

                // Second pass for the remaining levels: each iteration opens the document at
                // prevValue and extracts the attachment at the current index.
                while (attachmentRef.hasRemaining())
                {
                   // The level before is released before the next is opened.
                   release(pi, fh, parent, caller, logSource);
                   pi = null;
                   fh = null;
                   // Opened on the previous level's value, which is the container that holds the
                   // current attachment.
                   fh = new FileHandle(prevValue, false, false, 0, false, logSource);

                   // Cache metadata is looked up by the container's reference, so its mime type
                   // and extension decide which filter is created.
                   CacheValue cv = conn.getCacheValue(currentRef, logSource);
                   if (cv != null)
                  {
                      mimeType = cv.mimeType == null ? mimeType : cv.mimeType;
                      extension = cv.extension == null ? extension : cv.extension;
                   }

                    // filter document looking for attachment
                    pi = FilterFactory.createFilter(
                        currentRef,
                        fh,
                        currentRef,
                        prevValue,
                        parent,
                        false,
                        parent,
                        mimeType,
                        extension,
                        logSource,
                        false,
                        120,120,
                        1,
                        false,
                        1,
                        null,
                        false,
                        false,
                        false,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        false);

                    if (pi == null)
                    {
                        throw new ModuleException("Unable to create image header for: " + currentRef + " from " + initialReference);
                    }

                    // may be null
                    if (pi.filter == null)
                    {
                        throw new ModuleException("Unable to load filter for: " + currentRef + " from " + initialReference);
                    }

                    // the following code assumes that filter has been loaded and parsing completed
                    currentRef = attachmentRef.toUrl();

                    int index = attachmentRef.getAttachmentIndex();

                    // resolve att item from doc
                    if (pi.filter.hasAttachments())
                    {
                        DocumentItem [] docItems = pi.filter.getAttachments();

                        // An index past the end of the container's attachments is reported as an
                        // invalid reference rather than returned as a null result. A container
                        // without attachments is reported the same way.
                        if (index >= docItems.length)
                            throw new IllegalArgumentException("Invalid attachment reference: " + initialReference + " at " + currentRef);

                        DocumentItem docItem = docItems[index];

                        // The fetched value becomes the container for the next level, or the
                        // result after the last level.
                        currentValue = conn.fetch(logSource, docItem, null, (ItemWriter)pi.filter, false);
                    }
                    else
                    {
                        throw new IllegalArgumentException("Invalid attachment reference: " + initialReference + " at " + currentRef);
                    }

                    prevValue = currentValue;
                    attachmentRef.advance();
                }  // end while
            }
            finally
            {
                // Releases whichever level is still open, whether the loop finished or threw.
                release(pi, fh, parent, caller, logSource);
            }
        }

        return prevValue;
    }

    /**
     * Releases a level's page image (its filter first) and closes its file; either may be null.
     */
    private static void release(PageImage pi, FileHandle fh, DocumentViewer parent, Object caller, String logSource)
            throws java.io.IOException
    {
        if (pi != null)
        {
            if (pi.filter != null)
            {
                pi.filter.release(pi, parent);
            }
            pi.dispose(caller,logSource);
        }
        if (fh != null)
        {
            fh.close();
        }
    }

}
