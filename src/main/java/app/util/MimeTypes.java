package app.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Hashtable;

public class MimeTypes extends ji.net.multipart.MimeTypes {
    
    /**
     * Cache directory plus the looked-up type plus a suffix. Example: with type "binary", numArgs
     * 1 gives "binarys.v1" and any other count gives "binary.v1".
     */
    public static final String buildPath(String contextUri, String extension, int numArgs) {
        String path = ji.fileio.CacheDirectory.getDefault()
                          + lookupMimeType(ji.net.multipart.MimeTypes.categories, contextUri, extension);
        
        if (numArgs == 1) {
            return new StringBuilder().append(path).append("s.").append("v1").toString();
        }
        
        return new StringBuilder().append(path).append(".").append("v1").toString();
    }

    /**
     * The known type a MIME value names, without its parameters; null when the table does not
     * know it.
     */
    public static final String fromMimeType(String mimeType) {
        String extension = getExtensionForType(mimeType);
        return (extension == null) ? null : (String) extensionToMime.get(extension);
    }

    /**
     * The MIME type of a file from its first bytes, or from its name when they tell nothing.
     */
    public static final String detect(String path) {
        String type = null;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            try {
                type = URLConnection.guessContentTypeFromStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An unreadable file is typed by its name.
        }
        return (type != null) ? type : getMimeTypeOfName(path);
    }
    
    // Lookup mime type, following fallback flow
    private final static String lookupMimeType(Hashtable set, 
    										   String contextUri, 
    										   String extension) {

    	// String concatenation turns a null contextUri or extension into the text "null" in this
    	// key.
    	String key = (contextUri + extension).toLowerCase();
    	String mimeType = (String) set.get(key);

        if (mimeType == null && extension != null) {
            mimeType = (String) set.get(extension.toLowerCase());
        }

        if ("application/octet-stream".equals(contextUri)) {
            if (mimeType == null && extension != null) {
                mimeType = (String) set.get(extension.toLowerCase());
            }

            // Only for an octet-stream context is the context itself tried as a last key.
            if (mimeType == null && contextUri != null) {
                mimeType = (String) set.get(contextUri.toLowerCase());

            }

        }

        // Never returns null: unknown types become "binary".
        if(mimeType==null) {
        	mimeType = "binary";
        }
        
        return mimeType;
    }
}
