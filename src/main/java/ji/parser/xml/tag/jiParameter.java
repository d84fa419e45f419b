/*
 * Represents a parameter element with name, value and description children whose behaviour depends
 * on the multiple attribute. While multiple is false, setParameterValue replaces the single value
 * child; once it is true, each value is added as a new value child marked preserved. getType and
 * getParameterValue read child text first and fall back to getValue with the same key, and equals
 * adds a type comparison to the inherited check.
 */
package ji.parser.xml.tag;

import ji.parser.xml.XmlNode;
import ji.parser.xml.type.jiSelectiveMultiChildNode;

public class jiParameter extends jiSelectiveMultiChildNode {

    private static final long serialVersionUID = -975785897617613101L;

    private static final Object[][] childTypes = {
            { "name", new jiNameNode().getClass() },
            { "value", new jiValueNode().getClass() },
            { "description", new jiDescriptionNode().getClass() }, };
    /**
     * Mirror of the multiple attribute, kept in step by setAttribute and removeAttribute; it must
     * be true before values are set for them to accumulate.
     */
    private boolean multiple;

    public jiParameter() {
        super(null, "parameter");

        registerTagClasses(childTypes);

        this.setPreserved(true);

        multiple = false;
    }

    @Override
    public synchronized void addChild(XmlNode node) {
        if (multiple) {
            if ("value".equals(node.getTagName())) {
                // keep every value of a multivalue parameter
                node.setPreserved(true);
            }
        }

        super.addChild(node);
    }

    @Override
    public void setAttribute(String key, String value) {
        // A value equal to "true", ignoring case, marks the parameter multiple. Any other value,
        // including null, clears it.
        if ("multiple".equals(key)) {
            if (new Boolean(value)) {
                multiple = true;
            } else {
                multiple = false;
            }
        }

        super.setAttribute(key, value);
    }

    @Override
    public boolean removeAttribute(String line) {
        // Removing the attribute returns to single-value mode; values already added stay as
        // children.
        if ("multiple".equals(line)) {
            multiple = false;
        }
        return super.removeAttribute(line);
    }

    public boolean isDisplayed() {
        return getBooleanAttribute("display");
    }

    @Override
    public String getType() {
        // Child text wins; getValue("name") is consulted only when that is null.
        String value = getChildValue("name");
        if (value == null) {
            value = getValue("name");
        }

        return value;
    }

    public void setName(String name) throws Exception {
        setChildValue("name", name);
    }

    public String getParameterValue() {
        String value = getChildValue("value");
        if (value == null) {
            value = getValue("value");
        }

        return value;
    }

    public void setParameterValue(String value) throws Exception {
        // In multiple mode this appends, so setting a value twice yields two value children;
        // otherwise the one value child is overwritten.
        if (multiple) {
            addValue(value);
        } else {
            setChildValue("value", value);
        }
    }

    public void addValue(String value) throws Exception {
        if (multiple) {
            jiValueNode valueNode = new jiValueNode();
            valueNode.setValue(value);
            addChild(valueNode);
        } else {
            // Calling addValue before multiple is set to "true" throws.
            throw new Exception(
                    "parameter: node not configured to accept multiple values.");
        }
    }

    /*
     * A parameter only equals given Object if the type of the parameter is
     * the same
     */
    public boolean equals(Object obj) {
        // Two parameters must pass the inherited comparison and also have equal types, compared
        // with objectsEqual; for other objects the inherited answer stands alone.
        boolean eq = super.equals(obj);

        if (eq && (obj instanceof jiParameter)) {
            jiParameter parameter = (jiParameter) obj;
            eq = objectsEqual(getType(), parameter.getType());
        }

        return eq;
    }

    @Override
    public int getIntValue(int defaultValue) {
        // The value child read as an int, or defaultValue as getChildInt decides.
        return getChildInt("value", defaultValue);
    }
}
