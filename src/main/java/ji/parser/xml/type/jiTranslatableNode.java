package ji.parser.xml.type;

import java.util.Locale;

import version.res.Messages;
import version.res.ProductMessages;
import app.util.GeneralUtil;

/**
 * Keys for translation are stored in attribute i18nKey.
 * Resource bundle entries into which to translate are stored in attribute i18n.
 *
 * Also, if the attribute value is one of the following:
 * appname - translate as a product message instead.
 * blank - just return an empty string
 */
public abstract class jiTranslatableNode extends jiXMLDataNode {
    /**
     * Constructor for jiTranslatableNode.
     * @param tagName
     */
    public jiTranslatableNode(String tagName) {
        super(tagName);
    }

    /**
     * Set the key to use for translation.
     */
    public void setTransKey(String i18nKey) {
        setAttribute("i18nKey", i18nKey);
    }

    /**
     * Set the resource bundle entry to use for translation.
     */
    public void setI18n(int i18n) {
        setIntAttribute("i18n", i18n);
    }

    /**
     * Get the translated text or default to the exact data specified.
     */
    public String getTranslatedValue(String text) {
        return resolve("i18n", text);
    }

    /**
     * Get the translated description text or default to the exact data specified.
     */
    public String resolveText(String description) {
        return resolve("desci18n", description);
    }

    private String resolve(String keyName, String text) {
        String i18nKey = null;
        String bundleName = getValue(keyName);
        if (bundleName != null) {
            // Locale.ENGLISH keeps the comparison independent of the default locale, so "APPNAME"
            // or "Blank" match in any locale.
            String lowerName = bundleName.toLowerCase(Locale.ENGLISH);
            if ("appname".equals(lowerName)) {
                i18nKey = ProductMessages.messageFor(text);
            }
            else if ("blank".equals(lowerName)) {
                // An empty string is non-null, so it skips the fallback below and is returned as
                // is.
                i18nKey = "";
            }
            else {
                i18nKey = Messages.lookup(bundleName, text);
                // A lookup result for which GeneralUtil.isEmpty is true is dropped, falling
                // back to the node value.
                if (GeneralUtil.isEmpty(i18nKey)) {
                    i18nKey = null;
                }
            }
        }
        if (i18nKey == null) {
            // Falls back to this node's value, not to text; text serves only as the lookup key.
            // Also taken when no bundle name is set.
            i18nKey = getValue();
        }
        return i18nKey;
    }
}
