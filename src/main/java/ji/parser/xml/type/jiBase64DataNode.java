package ji.parser.xml.type;

import app.util.Base64;

/**
 * Implementor of a node with Base64 encoded data.
 *
 */
public abstract class jiBase64DataNode extends jiXMLDataNode {
    private static final long serialVersionUID = -6784988269239823885L;

    /**
     * Constructor for jiBase64DataNode.
     * @param tagName
     */
    public jiBase64DataNode(String tagName) {
        super(tagName);
        // Marks the encoding on the element; only "encrypt" changes behavior in
        // jiXMLDataNode.setAttribute.
        setAttribute("encoding", "base64");
    }

    /**
     * Set the value in Base 64 encoding.
     */
    @Override
    public void setValue(String value) {
        if (value != null) {
            // Encodes before super.setValue, so with a cipher it is the Base64 text that gets
            // encrypted. Example: "hi" becomes "aGk=".
            value = Base64.encode(value.getBytes());
        }
        super.setValue(value);
    }

    /**
     * Get the value in its Base64 encoded form.
     */
    public String getRawValue() {
        // Still Base64, but decrypted when a cipher is set.
        return super.getValue();
    }

    /**
     * Gets value.  Returns it decoded as a String.
     */
    @Override
    public String getValue() {
        String value = super.getValue();
        if (value != null) {
            byte[] bytes = value.getBytes();
            // Uses the same default charset as setValue; changing one side alone breaks round
            // trips.
            bytes = Base64.decode(bytes, 0, bytes.length, 0);
            value = new String(bytes);
        }
        return value;
    }

    /**
     * Gets the decoded value, or an empty string if there is none.
     */
    @Override
    public String getValueText() {
        String text = getValue();
        if (text == null) {
            text = "";
        }
        return text;
    }
}
