package ji.secure;

/**
 * One permission of an annotation's security: a user or group name with its type, level and
 * security model. The static defaults are the document-wide values a DOCUMENT section of an
 * annotation file sets; they apply to annotations read after it.
 */
public class SecurityEntry {

    /** Document-wide client permission; "admin" makes the host an administrator. */
    public static String defaultClientPermission = "";
    public static String defaultRead = "";
    public static int defaultReadType = 0;
    public static String defaultWrite = "";
    public static int defaultWriteType = 0;
    public static String defaultAppend = "";
    public static int defaultAppendType = 0;
    public static boolean defaultEditSecurity = false;
    public static boolean defaultDelete = false;

    /** User or group name, or the whole text of a custom or dialog permission. */
    public String name;
    /** Name shown to the user; empty means the name is shown. */
    public String displayName;
    /** Permission id of a permission group. */
    public String id;
    /** 1 for a group, 0 for a user; 2 for the client permission. */
    public int type;
    /** 0 read, 1 write, 2 append, 99 client permission. */
    public int level;
    /** Level text of a permission group. */
    public String levelName;
    /** Security model the entry belongs to. */
    public int model;

    /**
     * A permission given as one text, such as a customsecurity value or the security dialog's
     * XML.
     */
    public SecurityEntry(String text, int type, int model) {
        this.name = text;
        this.type = type;
        this.model = model;
    }

    public SecurityEntry(String name, int type, int level, int model) {
        this.name = name;
        this.type = type;
        this.level = level;
        this.model = model;
    }

    /**
     * A permission group read from the fn*permission* keys.
     */
    public SecurityEntry(String name, String id, int type, String levelName, int model) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.levelName = levelName;
        this.model = model;
    }
}
