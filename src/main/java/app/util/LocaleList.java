/*
 * Turns an Accept-Language value into an ordered list of Locale objects in header order. The
 * constructor splits the value on commas and divides each tag at its first '-' into language and
 * country. It then asks makeLocale for each tag, and makeLocale checks the result through ISO3
 * lookups and falls back to English. getPrimary returns the first entry.
 */
package app.util;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * This helper class translates languages from an
 * Accept-Language value into @c Locale objects.
 */
public class LocaleList {
    ArrayList locales;

    public LocaleList(String access) {
        Locale mloc = null;
        String language = null, country = null;
        locales = new ArrayList();

        if (access != null) {
            String tempLang = null;
            int pos;

            // Everything from the first ';' on is dropped, so "fr-CH, fr;q=0.9, en;q=0.8" is read
            // as "fr-CH, fr". Tokens are trimmed.
            int tpos = access.indexOf(';');
            if (tpos != -1) access = access.substring(0, tpos);

            StringTokenizer st = new StringTokenizer(access, ",");

            while (st.hasMoreTokens()) {
                tempLang = st.nextToken().trim();

                mloc = null;
                language = country = null;
                pos = tempLang.indexOf('-');
                if (pos == -1) {
                    language = tempLang;
                }
                else {
                    language = tempLang.substring(0, pos);
                    // With "en-" the index moves past the end, so country stays null.
                    pos = pos + 1;
                    if (pos < tempLang.length()) {
                        country = tempLang.substring(pos);
                        // Only two country characters are kept, so "en-GBR" becomes country "GB".
                        if (country.length() > 2) country = country.substring(0, 2);
                    }
                }

                if (country != null) mloc = makeLocale(language, country);
                if (mloc == null) mloc = makeLocale(language, null);

                // makeLocale returns a locale in every case, so each token adds one entry, and
                // "fr-CH, fr" gives two.
                if (mloc != null) locales.add(mloc);
            }
        }
        else {
            // this is our default
            mloc = makeLocale("en", null);
            locales.add(mloc);
        }
    }

    public Locale getPrimary() {
        Locale locale = null;

        // The list is empty only when the value had no tokens, e.g. "" or ";q=1", and then null is
        // returned.
        if (!locales.isEmpty()) {
            locale = (Locale) locales.get(0);
        }

        return locale;
    }

    private Locale makeLocale(String language, String country) {
        Locale loc = null;

        if (language == null && country == null) {
            loc = Locale.ENGLISH;
        }
        else if (country == null) {
            loc = new Locale(language);
        }
        else {
            loc = new Locale(language, country);
        }

        // Each lookup throws MissingResourceException when no three-letter code exists, which
        // sends the locale to English.
        try {
            loc.getISO3Language();
            loc.getISO3Country();
        }
        catch (MissingResourceException mre) {
            // language or country not found
            loc = Locale.ENGLISH;
        }

        return loc;
    }
}
