package ji.net.multipart;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

import app.util.ServerJars;
import app.util.StringUtil;

/**
 *
 * Utility class for working with MIME types.
 */
public class MimeTypes {

    /**
     * <b>mime type -> default extension mapping table</b>.
     */
    protected static Hashtable mimeToExtension = new Hashtable();

    /**
     *  <b>extension -> mime type mapping table</b>.
     */
    protected static Hashtable extensionToMime = new Hashtable();

    /**
     * <b>mime type, mime type + extension or extension -> category mapping table</b>.
     */
    protected static Hashtable categories = new Hashtable();

    /**
     * <b>Types whose third flag is "0"; each instance starts with them as ignored</b>
     */
    protected static HashSet excludedTypes = new HashSet();

    /**
     * <b>Types whose second flag is "1"</b>
     */
    protected static HashSet inlineTypes = new HashSet();

    /**
     * Types this instance does not process.
     */
    private HashSet ignoredNames = new HashSet();

    private HashSet extraNames;

    /**
     * <b>Table of all the known mime types. Each row holds:
     * <ol>
     * <li>three flag strings</li>
     * <li>the mime type, or an array of synonyms whose first entry is the main type</li>
     * <li>the file type name</li>
     * <li>the category of the file</li>
     * <li>the file extensions for the file type, the first being the default</li>
     * </ol></b>
     */
    protected static final Object[][] mimeTable = {
            // ---- MS Office types ----

            { "1", "0", "1", "application/msword", "Microsoft Word", "document", "doc", "dot" },
            { "1", "0", "1", new String[]{"application/vnd.ms-excel",
                            "application/msexcel"}, "Microsoft Excel", "spreadsheet",
                    "xls", "xla", "xlc", "xlm", "xlt" },
            { "1", "0", "0", "application/vnd.ms-outlook", "Microsoft Outlook", "email", "msg" },
            { "1", "0", "1", new String[]{"application/vnd.ms-powerpoint",
                            "application/mspowerpoint"}, "Microsoft PowerPoint", "presentation",
                    "ppt", "pps", "pot" },
            { "1", "0", "1", "application/vnd.ms-project", "Microsoft Project", "project", "mpp" },
            { "1", "0", "1", "application/vnd.ms-works", "Microsoft Works", "document",
                    "wcm", "wdb", "wks", "wps" },
            // ---- updated MS Office types ----
            { "1", "0", "1", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Microsoft Word", "document","docx" },
            { "1", "0", "1", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Microsoft Excel", "spreadsheet", "xlsx" },
            { "1", "0", "1", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "Microsoft PowerPoint", "presentation", "pptx" },
            // ---- Open Office  -------
            { "1", "0", "1", "application/vnd.sun.xml.writer", "OpenOffice Text", "document", "sxw", "stw" },
            { "1", "0", "1", "application/vnd.sun.xml.calc", "OpenOffice Spreadsheed", "spreadsheet", "sxc", "stc" },
            { "1", "0", "1", "application/vnd.sun.xml.impress", "OpenOffice Presentation", "presentation", "sxi", "sti" },
            // ---- FileNet types ----

            { "1", "0", "0", "application/vnd.filenet.im-cold", "FileNet COLD", "image", "FOB" },
            { "1", "0", "0", "application/x-cold", "FileNet Image", "image", "FOB" },
            { "1", "0", "0", "application/vnd.filenet.im-image", "FileNet Image", "image", "FOB" },
            { "1", "0", "0", "application/vnd.filenet.im-form", "FileNet Form", "image", "FOB" },
            { "1", "0", "0", "application/vnd.filenet.im-other", "FileNet Document", "image", "FOB" },
            { "1", "0", "1", "application/vnd.adobe.photoshop", "Photoshop", "image", "psd" },

            // ---- Outlook message from FileNet ----
            { "1", "0", "0", "application/x-filenet-filetype-msg", "Microsoft Outlook", "email", "msg" },

            // ---- Other application types ----
            { "1", "1", "1", "application/pdf", "PDF", "acrobat", "pdf" },
            { "1", "0", "1", "application/rtf", "RTF", "document", "rtf" },

            { "1", "0", "1", "application/acad", "AutoCad (NCSA)", "design", "dwg" },
            { "0", "0", "0", "application/x-compress", "Compressed", "zip", "z" },
            { "0", "0", "0", "application/x-zip-compressed", "Compressed", "zip", "zip" },
            { "0", "0", "0", "application/x-compressed", "Compressed", "zip", "tgz" },
            { "0", "0", "0", "application/x-gzip", "GNU Zip", "zip", "gz", "gzip" },
            { "0", "0", "0", "application/x-javascript", "JavaScript", "js", "js" },
            { "0", "0", "0", "application/x-msaccess", "Microsoft Access", "database", "mdb" },
            { "1", "0", "1", "application/x-mspublisher", "Microsoft Publisher", "dtpublisher", "pub" },
            { "1", "0", "0", "application/x-mswrite", "Microsoft Write", "document", "wri" },
            { "0", "0", "0", "application/zip", "ZIP", "zip", "zip" },
            { "0", "0", "1", "application/octet-stream", "Unknown", "binary", "*" },

            // ---- OpenDocument types ----
            { "1", "0", "1", "application/vnd.oasis.opendocument.chart", "Open Office Chart", "spreadsheet", "odc" },
            { "1", "0", "1", "application/vnd.oasis.opendocument.chart-template", "Open Office Chart Template", "spreadsheet", "otc" },
            { "1", "0", "1", "application/vnd.oasis.opendocument.presentation", "Open Office Presentation", "presentation", "odp" },
            { "1", "0", "1", "application/vnd.oasis.opendocument.spreadsheet", "Open Office Spreadsheet", "spreadsheet", "ods" },
            { "1", "0", "1", "application/vnd.oasis.opendocument.text", "Open Office Text Document", "document", "odt" },
            { "1", "0", "1", "application/vnd.oasis.opendocument.text-web", "Open Office Web Document", "document", "oth" },

            // ---- email ----
            { "1", "0", "0", "message/rfc822", "Standard Email", "email", "eml", "mht", "mhtml" },

            // ---- Image files ----
            { "1", "0", "1", "image/vnd.dwg", "AutoCad", "design", "dwg" },
            { "1", "0", "1", "image/vnd.dxf", "AutoCad", "design", "dxf" },
            { "1", "0", "1", "image/bmp", "Bitmap", "image", "bmp", "dib" },
            { "1", "0", "1", "image/gif", "GIF", "image", "gif" },
            { "1", "0", "1", new String[]{"image/jpeg", "image/jpg",
                            "image/pjpeg", "image/jp2"}, "JPEG", "image", "jpg", "jpeg", "jpo", "jp2" },
            { "1", "0", "1", "image/svg+xml", "SVG", "image", "svg" },
            { "1", "1", "1", "image/tiff", "TIFF", "image", "tif", "tiff" },
            { "1", "0", "1", new String[]{"image/png", "image/x-png"}, "PNG",
                    "image", "png" },
            { "1", "0", "1", "image/x-cmu-raster", "Raster", "image", "ras" },
            { "1", "0", "1", "image/x.djvu", "DjVu", "image", "djv", "djvu" },

            // ---- Text Files ----
            { "1", "0", "1", "text/plain", "Plain Text", "textdoc", "txt", "properties" },
            { "0", "0", "0", "text/html", "HTML", "web", "html", "htm", "stm" },
            { "0", "0", "1", new String[]{"text/xml", "application/xml"}, "XML", "xml", "xml" },
            { "0", "0", "1", "text/css", "CSS", "css", "css" },
            { "0", "0", "0", "text/javascript", "JavaScript", "js", "js" },

            // ---- Audio Files ----
            { "0", "0", "0", "audio/basic", "basic audio", "audio", "au", "snd" },
            { "0", "0", "0", "audio/mid", "midi", "audio", "mid", "rmi" },
            { "0", "0", "0", "audio/mpeg", "MPEG audio", "audio", "mp3" },
            { "0", "0", "0", "audio/x-aiff", "AIFF audio", "audio", "aif", "aifc", "aiff" },
            { "0", "0", "0", "audio/x-mpegurl", "MPEG URL audio", "audio", "m3u" },
            { "0", "0", "0", "audio/x-pn-realaudio", "Real Audio", "audio", "ra", "ram" },
            { "0", "0", "0", "audio/x-wav", "Wave Audio", "audio", "wav" },
            { "0", "0", "0", "audio/x-ms-wma", "Microsoft Audio", "audio", "wma" },
            { "0", "0", "0", "audio/x-ms-wmv", "Microsoft Audio", "audio", "wmv" },
            // ---- Video Files ----
            { "0", "0", "0", "video/mpeg", "MPEG Video", "video", "mp2", "mpa", "mpe", "mpeg", "mpg", "mpv2" },
            { "0", "0", "0", "video/quicktime", "Quicktime Movie", "video", "mov", "qt" },
            { "0", "0", "0", "video/x-la-asf", "ASF Video", "video", "lsf", "lsx" },
            { "0", "0", "0", "video/x-ms-asf", "ASF Video", "video", "asf", "asr", "asx" },
            { "0", "0", "0", "video/x-msvideo", "AVI Video", "video", "avi" },
            { "0", "0", "0", "video/x-sgi-movie", "Movie", "video", "movie" },
            // ---- PostScript ----
            { "1", "0", "0", "application/postscript", "Postscript", "document", "ps" },
            // ---- HPGL ----
            { "1", "0", "0", "application/vnd.hp-HPGL", "HP Graphics Language", "document", "hpgl" }
    };

    static {// builds the lookup tables from mimeTable
        String mime = null;
        String key = null;
        String extension = null;
        Object[] allExtensions = null;
        Object[][] list = mimeTable;

        Object[] item = null;

        // Each row is read by position: index 1 and 2 are the flags, 3 the type or synonym array,
        // 5 the category and 6 onward the extensions. Index 0 and 4 are not read here, so every
        // row needs at least seven entries.
        for (int m = 0; m < list.length; m++) {
            item = null;
            item = list[m];

            // item[3] can be String or Object[], but we need String
            if (item[3] instanceof String) {
                mime = (String)item[3];
                allExtensions = new Object[]{mime};
            } else {
                // With a synonym array, only the first entry gets flags, a default extension and
                // extension mappings. Every synonym gets category entries.
                allExtensions = (Object[])list[m][3];
                mime = (String)allExtensions[0];
            }

            // sort the main type by its flags
            if ("1".equals(item[1])) {
                // Flags are stored for the main type only, so a synonym such as "image/jpg" is
                // never found in inlineTypes or excludedTypes.
                inlineTypes.add(mime);
            }
            if ("0".equals(item[2])) {
                excludedTypes.add(mime);
            }
            for (int z = 0; z < allExtensions.length; z++) {
                // Every synonym maps to the row's category, e.g. "image/pjpeg" gives "image".
                categories.put((String)allExtensions[z], item[5]);
            }

            // add default extension
            extension = (String)item[6];
            // Only the main type becomes a key here, so getExtensionForType finds nothing for a
            // synonym.
            mimeToExtension.put(mime, extension);
            for (int z = 0; z < allExtensions.length; z++) {
                // The key joins type and default extension with no separator, e.g.
                // "application/pdf" and "pdf" give "application/pdfpdf".
                key = ((String)allExtensions[z])+extension;
                categories.put(key, item[5]);
            }

            //  add all extensions
            for (int k = 6; k < item.length; k++) {
                // Extensions are stored exactly as written, including upper case ("FOB") and the
                // "*" of the octet-stream row.
                key = (String)item[k];
                categories.put(key, item[5]);
                // The first row that lists an extension keeps it, so "zip" maps to
                // "application/x-zip-compressed", "dwg" to "application/acad" and "js" to
                // "application/x-javascript". The categories entry is overwritten, so there the
                // last row wins.
                if (!extensionToMime.containsKey(key)) {
                    extensionToMime.put(key, mime);
                }
            }
        }
    }


    /**
     * Creates an instance whose ignored set starts with the excluded types.
     *
     */
    public MimeTypes() {
        // Each instance gets its own ignored set, so setIgnored never changes the static
        // excludedTypes or other instances.
        Object[] excluded = excludedTypes.toArray();
        for (int i = 0; i < excluded.length; i++) {
            ignoredNames.add(((String)excluded[i]).toLowerCase(Locale.ENGLISH));
        }
        extraNames = new HashSet();
        extraNames.addAll (extraNames);
    }

    /**
     * turn on/off the restriction on processing for each of the given types
     * @param list array of mime types
     * @param flag boolean containing of turning on/off
     */
    public void setIgnoredAll(String[] list, boolean flag) {
        // A null list is a no-op, and setIgnored skips null entries inside it.
        if (list == null) {
            return;
        }

        for (int i=0;i<list.length;i++) {
            setIgnored(list[i],flag);
        }
    }

    /**
     * turn on/off the restriction on processing some file types
     * @param mime String containing mime type
     * @param flag boolean containing of turning on/off
     */
    public void setIgnored(String mime, boolean flag) {
        if (mime == null) {
            return;
        }
        // true means the type may be processed, so it leaves the ignored set. false adds it.
        if (flag) {
            ignoredNames.remove(mime.toLowerCase(Locale.ENGLISH));
        } else {
            ignoredNames.add(mime.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Tells whether the given type is not in the ignored set.
     * @param ext The type to check, compared in lower case.
     * @return true if the type is not ignored
     */
    public boolean isAllowed(String ext) {
        // Throws NullPointerException on null. The argument is lowercased with a fixed locale, so
        // only lower-case entries in the ignored set can match.
        return !ignoredNames.contains(ext.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isOctetStream(final String mimeType) {
        boolean result = false;
        if ("application/octet-stream".equals(mimeType)) result = true;
        return result;
    }


    /**
     * returns a type flag: 0 for excluded types and 1 for all others.
     * Values that are not known types are looked up as extensions.
     *
     * @param mimeType the mime type string
     * @return type of the file
     */
    public static int getTypeFlag(String mimeType) {
        // Defaults to 1, so only a hit in excludedTypes, directly or through an extension lookup,
        // yields 0. A null argument throws NullPointerException from Hashtable.containsKey.
        int result = 1;

        // Look for the exclusions
        if (excludedTypes.contains(mimeType)) {
            result = 0;
        } else if (mimeToExtension.containsKey(mimeType)) {
            // This branch is reached for a known main type. excludedTypes was already checked,
            // so the result here is 1.
            if (excludedTypes.contains(mimeType)) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            // Otherwise the value is treated as an extension. lookupMimeOrDefault never returns
            // null, and an unknown value becomes octet-stream, which is not excluded. So "gz"
            // gives 0, while "pdf" and "foo" give 1.
            mimeType = lookupMimeOrDefault(mimeType);
            if (mimeType != null) {
                if (excludedTypes.contains(mimeType)) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Returns the flag of {@link #getTypeFlag(String)} as a string.
     *
     * @param mimeType the mime type string
     * @return "0" or "1"
     */
    public static String getTypeFlagText(String mimeType) {
        return Integer.toString(getTypeFlag(mimeType));
    }


    public static final String lookupMimeType(final String s,final String defmime) {
        String st;
        // Throws NullPointerException for a null extension. Lowercasing uses the default locale
        // here, and defmime, possibly null, is returned for unknown extensions.
        st = (String)extensionToMime.get(s.toLowerCase());
        if (st==null)  st = defmime;
        return st;
    }

    public static final String lookupMimeOrDefault(final String s) {
        String  st=null;
        if (s!=null)
            st = (String)extensionToMime.get(s.toLowerCase());
        // A null or unknown extension gives "application/octet-stream", so this method never
        // returns null.
        if (st==null) st = "application/octet-stream";
        return st;
    }

    public static final String lookupMimeByName(final String name,final String defval) {
        return lookupMimeType(MimeTypes.extractExtension(name),defval);
    }

    public static final String getMimeTypeOfName(final String name) {
        return lookupMimeOrDefault(MimeTypes.extractExtension(name));
    }

    public static final String getExtensionForType(String mimeType) {
        String ext= null;
        if (mimeType!=null)
        {
            // Parameters after ';' are dropped only when the ';' is past index 1, e.g.
            // "text/plain; charset=UTF-8" becomes "text/plain" and then gives "txt". A value
            // without ';' is not trimmed.
            int index = mimeType.indexOf(';');
            if ((index != -1) && (index > 1)) {
                mimeType = mimeType.substring(0, index);
                mimeType = mimeType.trim();
            }
            // Returns null for a null type, an unknown type or a synonym, since synonyms are not
            // keys of mimeToExtension.
            ext = (String)mimeToExtension.get(mimeType.toLowerCase());
        }
        return ext;
    }




    /**
     * Works out the extension to use for a file.
     *
     * @param name the file name, used when no type is given
     * @param mimeType the type value
     * @param extension only checked for null
     * @return the extension, "pdf" for any value containing pdf
     */
    public static final String resolveExtension(String name,
                                                String mimeType,
                                                String extension) {
        String ext = "";

        // name must be non-null whenever it is read. When both mimeType and extension are given,
        // the trimmed, lower-cased mimeType itself becomes the result. It is not looked up as a
        // type.
        if ((mimeType==null) || (extension==null)) {
            ext = extractExtension(name.toLowerCase());
        } else {
            ext = StringUtil.trimmed(mimeType.toLowerCase());
        }

        // resolve the unknown extension
        if (!StringUtil.isEmptyString(ext) && ext.toLowerCase().startsWith("unknown")) {
            // A value starting with "unknown" falls back to the extension of the name.
            ext = extractExtension(name.toLowerCase());
        }

        // Any value containing "pdf" collapses to "pdf", so "application/pdf" gives "pdf".
        if (!StringUtil.isEmptyString(ext) && ext.toLowerCase().indexOf("pdf")>=0) {
            ext = "pdf";
        }


        return(ext);
    }


    public static final String extractExtension(String name) {
        return ServerJars.getFileExtension(name);
    }


    /**
     * The name an attachment is stored under: its last path segment (a sender may give a whole
     * path), trimmed; null when the name is null or nothing is left.
     */
    public static final String cleanFileName(String name) {
        if (name == null)
            return null;
        String clean = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        return clean.length() == 0 ? null : clean;
    }

}
