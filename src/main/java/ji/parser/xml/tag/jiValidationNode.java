package ji.parser.xml.tag;

import java.util.List;

import ji.parser.xml.XmlNode;

/**
 * A "validation" node with "value", "description" and "messageCode" children; it is preserved.
 */
public class jiValidationNode extends XmlNode {

    private static final Object[][] childTypes = {
            { "value", new jiValidationValueNode().getClass() },
            { "description", new jiDescriptionNode().getClass() },
            { "messageCode", new jiMessageCode().getClass() }, };

    public jiValidationNode() {
        this("validation");
    }

    public jiValidationNode(String tag) {
        super(tag);

        registerTagClasses(childTypes);

        setPreserved(true);
    }

    public String getValidationType() {
        return getValue("type");
    }

    /**
     * false when no type is set.
     */
    public boolean isType(String type) {
        String type2 = getValidationType();
        if (type2 != null) {
            return (type2.equals(type));
        }

        // no type set
        return false;
    }

    /**
     * -1 when there is no "messageCode" child.
     */
    public int getMessageCode() {
        return getChildInt("messageCode", -1);
    }

    /**
     * Looks up the I18N index stored on the validation value that equals the given html value.
     * 
     * @param htmlValue
     *            The value returned from an HTML form
     * @return the I18N index for the matching validation value, -2 when there are values but none matches, or -1
     *         when htmlValue is null or there are no values associated with the validation
     */
    public int getI18nIndex(String htmlValue) {
        int index = -1;
        if (null == htmlValue) {
            return index;
        }

        List values = getChildrenNamed("value");

        int size = values.size();

        for (int i = 0; i < size; i++) {
            // -2 when values exist but none matches
            index = -2;
            XmlNode valueNode = (XmlNode) values.get(i);
            String value = valueNode.getValue();
            // The first matching value wins, and its "i18n" attribute is returned as is.
            if (htmlValue.equals(value)) {
                index = valueNode.getIntAttribute("i18n");
                break;
            }
        }

        return index;
    }

    /**
     * Tests if the given parameterValue contains any of the values to be validated.
     * 
     * @param parameterValue
     *            the String to be tested.
     * @return true if parameterValue contains any of the Strings stored as values in this node.
     */
    public boolean containsAnyValue(String parameterValue) {
        boolean toReturn = false;

        if (null == parameterValue) {
            return toReturn;
        }

        List values = getChildrenNamed("value");

        int size = values.size();

        for (int i = 0; i < size; i++) {
            // Substring test: parameterValue "abcd" matches the value "bc", and an empty value
            // matches any parameterValue.
            if (parameterValue.indexOf(((XmlNode) values.get(i)).getValue()) != -1) {
                toReturn = true;
                break;
            }
        }

        return toReturn;
    }

    // children of an "or" validation are made visible
    @Override
    public synchronized void addChild(XmlNode child) {
        // The type is read on each add, so only children added after type "or" is set become
        // visible.
        if ("or".equals(getValue("type"))) {
            child.setVisible(true);
        }
        super.addChild(child);
    }
}
