package app.util;

import java.awt.Component;
import java.util.Locale;

/**
 * Applies a language to AWT components.
 */
public class Localizer {

    /**
     * Sets the component's locale from a language key of the form language[_country[_variant]],
     * such as "fr" or "fr_CA". A null component or an empty key changes nothing.
     */
    public static void localize(Component component, String language) {
        if (component == null || language == null || language.trim().length() == 0) {
            return;
        }
        String[] parts = language.trim().replace('-', '_').split("_", 3);
        Locale locale;
        if (parts.length == 1) {
            locale = new Locale(parts[0]);
        } else if (parts.length == 2) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(parts[0], parts[1], parts[2]);
        }
        component.setLocale(locale);
    }
}
