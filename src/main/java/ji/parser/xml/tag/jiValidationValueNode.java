/*
 * A preserved, translatable value element inside a validation. Setting its dynamic attribute also
 * raises a cdyn flag higher up the tree, and getLabelOrDefault prefers the label attribute over
 * the translated text.
 */
package ji.parser.xml.tag;

import ji.parser.xml.type.jiTranslatableNode;

public class jiValidationValueNode extends jiTranslatableNode {

    public jiValidationValueNode() {
        super("value");

        this.setPreserved(true);
    }

    public void setIntAttribute2(String key, int value) {
        // Goes through setAttribute so the dynamic hook also applies; 7 is stored as "7".
        setAttribute(key, Integer.toString(value));
    }

    @Override
    public void setAttribute(String key, String value) {
        super.setAttribute(key, value);
        // a dynamic value also sets the "cdyn" flag
        if ("dynamic".equals(key)) {
            // Passes 3 to setAncestorAttribute and sets cdyn to "true" whatever value dynamic was
            // given, even "false".
            setAncestorAttribute(3, "cdyn", "true");
        }
    }

    public String getValueName() {
        return getValue();
    }

    public void setLabel(String label) {
        setAttribute("label", label);
    }

    /**
     * The label attribute wins when present; otherwise the text is translated for the given
     * context.
     */
    public String getLabelOrDefault(String context) {
        if (hasAttribute("label")) {
            return getValue("label");
        }
        return getTranslatedValue(context);
    }
}
