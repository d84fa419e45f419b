package version.res;

import java.util.Locale;

public class LocaleSupport
{

  /**
   * True for a language written from right to left (Arabic, Hebrew, Persian, Urdu, Yiddish). Only
   * the language part counts, so "ar", "ar_EG" and "ar-EG" all answer true; null answers false.
   */
  public static boolean isRightToLeft(String language)
  {
    if (language == null)
      return false;

    String lang = language.trim().toLowerCase(Locale.ENGLISH).replace('-', '_');
    int pos = lang.indexOf('_');
    if (pos > -1)
      lang = lang.substring(0, pos);

    return lang.equals("ar") || lang.equals("he") || lang.equals("iw") || lang.equals("fa")
        || lang.equals("ur") || lang.equals("yi") || lang.equals("ji");
  }

}
