package ji.secure;

import java.util.Hashtable;

/**
 * Applet parameters given as one encrypted string (encConfig). The string is not decoded, so the
 * table starts empty; values set through setParameter are kept.
 */
public class EncryptedParameters {

    private final Hashtable values = new Hashtable();

    public EncryptedParameters(String encrypted) {
    }

    /**
     * The value stored under the name, matched without regard to case, or null.
     */
    public String getParameter(String name) {
        if (name == null) {
            return null;
        }
        return (String) values.get(name.toLowerCase());
    }

    public void setParameter(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            values.remove(name.toLowerCase());
        } else {
            values.put(name.toLowerCase(), value);
        }
    }
}
