package ji.parser.xml.type;

import ji.parser.xml.XmlNode;
import ji.secure.Cipher;

/**
 * Implementor of a node holding text data, which may be encrypted.
 *
 */
public abstract class jiXMLDataNode extends XmlNode {
    private static final long serialVersionUID = 6562873344419278652L;
    /**
     * Cipher for encryption.
     */
    protected Cipher cipher;

    /**
     * Constructor for jiXMLDataNode.
     * @param tagName
     */
    public jiXMLDataNode(String tagName) {
        super(tagName);
    }

    /**
     * Turn encryption on or off.
     *
     * @param encoded true if the data is encrypted, false otherwise.
     */
    @Override
    public void setVisible2(boolean encoded) {
        if (value != null) {
            // Stored text would no longer match the mode, so the mode is fixed once a value
            // exists.
            throw new IllegalStateException("Cannot set encryption" + " state after data has been set.");
        }
        if (encoded) {
            if (cipher == null) {
                cipher = new Cipher();
            }
            // Encrypted text must not be trimmed, so setText keeps it exactly. A cipher already
            // present is reused.
            indenting = false;
        }
        else {
            cipher = null;
            indenting = true;
        }
    }

    /**
     * Set an attribute.  Encryption is activated here.
     */
    @Override
    public void setAttribute(String key, String value) {
        // Stored first, so if a value is already set the attribute is kept even though setVisible2
        // then throws.
        super.setAttribute(key, value);
        if ("encrypt".equals(key)) {
            // Only "true", in any case, turns encryption on; any other text or null turns it off.
            setVisible2(new Boolean(value).booleanValue());
        }
    }

    /**
     * Gets value.  Returns decrypted data.
     */
    @Override
    public String getValue() {
        String value = super.getValue();
        if (cipher != null && value != null) {
            try { //decode
                value = new String(cipher.process(value.getBytes("UTF-8"), true), "UTF-8");
            }
            catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Set the value for this data.
     *
     * @param newValue text to be set for this node
     */
    @Override
    public void setValue(String newValue) {
        if (cipher != null && newValue != null) {
            try { //encode
                newValue = new String(cipher.process(newValue.getBytes("UTF-8"), 0, true), "UTF-8");
            }
            catch (Exception ex) {
            }
        }
        super.setValue(newValue);
    }

    /**
     * Set the text of this node, trimmed unless the data is encrypted.
     */
    @Override
    public void setText(String value) {
        // Null text leaves the current value unchanged.
        if (value == null) {
            return;
        }
        // Writes the field directly, bypassing setValue, so parsed text is kept as stored and
        // getValue decrypts it later.
        if (indenting) {
            this.value = value.trim();
        }
        else {
            this.value = value;
        }
    }
}
