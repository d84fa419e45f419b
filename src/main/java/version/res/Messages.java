package version.res;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The numbered message table. Texts come from the message file given to load and from setText;
 * with neither holding an id, a lookup shows the id itself, followed by its arguments, each after
 * a space (for example "1727 3"). A text places its arguments at <0>, <1> ...
 *
 * The key a lookup takes (a log name, document name or language) names the caller; every viewer
 * reads the one table. setLanguage records each viewer's language for the locale members.
 */
public class Messages
{

  private static volatile MessageFile messageFile = null;
  private static final Hashtable<String, String> texts = new Hashtable<String, String>();
  private static final Hashtable<String, String> languages = new Hashtable<String, String>();

  private static String companyName = null;
  private static String productName = null;
  private static String productUrl = null;
  private static String supportEmail = null;
  private static boolean customBranding = false;

  /**
   * Makes file the table of every lookup; null leaves none.
   */
  public static void load(MessageFile file)
  {
    messageFile = file;
  }

  /**
   * Sets the text for key (a message number or a name) ahead of the message file; a null text
   * removes it.
   */
  public static void setText(String key, String text)
  {
    if (key == null)
      return;
    if (text == null)
      texts.remove(key.trim());
    else
      texts.put(key.trim(), text);
  }

  /**
   * Forgets all texts, the message file and the viewers' languages.
   */
  public static void clear()
  {
    messageFile = null;
    texts.clear();
    languages.clear();
  }

  /**
   * Forgets the language of the viewer logName.
   */
  public static void release(String logName)
  {
    languages.remove(keyOf(logName));
  }

  // ---- lookups

  private static String find(String key)
  {
    String text = texts.get(key);
    MessageFile file = messageFile;
    if ((text == null) && (file != null))
      text = file.lookup(key);
    return text;
  }

  private static String message(int id, Object[] args, MessageBundle bundle)
  {
    String text = (bundle == null) ? null : bundle.lookup(id);
    if (text == null)
      text = find(String.valueOf(id));
    if (text == null)
    {
      StringBuffer sb = new StringBuffer().append(id);
      for (int i = 0; (args != null) && (i < args.length); i++)
        sb.append(' ').append(args[i]);
      return sb.toString();
    }
    return fill(text, args);
  }

  /**
   * Puts args[n] in place of each "<n>" of text.
   */
  private static String fill(String text, Object[] args)
  {
    if ((text == null) || (args == null) || (text.indexOf('<') < 0))
      return text;

    StringBuffer sb = new StringBuffer();
    int pos = 0;
    while (pos < text.length())
    {
      int open = text.indexOf('<', pos);
      int close = (open < 0) ? -1 : text.indexOf('>', open);
      if (close < 0)
        break;
      int n = -1;
      try
      {
        n = Integer.parseInt(text.substring(open + 1, close));
      }
      catch (NumberFormatException e)
      {
      }
      if ((n >= 0) && (n < args.length))
      {
        sb.append(text, pos, open).append(args[n]);
        pos = close + 1;
      }
      else
      {
        sb.append(text, pos, open + 1);
        pos = open + 1;
      }
    }
    return sb.append(text.substring(pos)).toString();
  }

  /**
   * The text of a number or name; one that the table lacks stands for itself.
   */
  private static String translate(String key)
  {
    String text = (key == null) ? null : find(key.trim());
    return (text == null) ? key : text;
  }

  private static Object[] translate(String[] args)
  {
    Object[] result = new Object[args.length];
    for (int i = 0; i < args.length; i++)
      result[i] = translate(args[i]);
    return result;
  }

  private static Object[] translate(int[] ids)
  {
    Object[] result = new Object[ids.length];
    for (int i = 0; i < ids.length; i++)
      result[i] = message(ids[i], null, null);
    return result;
  }

  public static String get(int id, String key)
  {
    return message(id, null, null);
  }

  public static String get(int id, String key, Object[] args)
  {
    return message(id, args, null);
  }

  /**
   * Fills the places <0>, <1> ... of template with args.
   */
  public static String get(String template, Object[] args)
  {
    return fill(template, args);
  }

  public static String getMessage(int id, String key)
  {
    return message(id, null, null);
  }

  public static String getMessage(int id, String key, Object[] args)
  {
    return message(id, args, null);
  }

  /**
   * The message ids[0] with the texts of the other ids as its arguments.
   */
  public static String getMessage(int[] ids, String key)
  {
    if (ids.length == 0)
      return "";
    int[] argIds = new int[ids.length - 1];
    System.arraycopy(ids, 1, argIds, 0, argIds.length);
    return message(ids[0], translate(argIds), null);
  }

  /**
   * The message id with the texts of the messages argIds as its arguments.
   */
  public static String getMessage(int id, int[] argIds, String key)
  {
    return message(id, (argIds == null) ? null : translate(argIds), null);
  }

  public static String getMessage(int id, int[] argIds, String language, String key)
  {
    return getMessage(id, argIds, key);
  }

  /**
   * With translateArgs, an argument that is a message number or name gives its text.
   */
  public static String getMessage(int id, String[] args, boolean translateArgs, String language,
      String key)
  {
    return message(id, (translateArgs && (args != null)) ? translate(args) : args, null);
  }

  public static String getMessageInLanguage(int id, String language, String key)
  {
    return message(id, null, null);
  }

  public static String getMessageInLanguage(int id, String[] args, String language, String key)
  {
    return message(id, args, null);
  }

  public static String getMessageInLanguage(int id, int[] argIds, String language, String key)
  {
    return getMessage(id, argIds, key);
  }

  /**
   * The text from bundle, or from the table when bundle lacks it.
   */
  public static String getMessageFrom(int id, String key, MessageBundle bundle)
  {
    return message(id, null, bundle);
  }

  public static String text(int id, String key)
  {
    return message(id, null, null);
  }

  public static String text(int id, String key, Object[] args)
  {
    return message(id, args, null);
  }

  public static String getText(int id, String key)
  {
    return message(id, null, null);
  }

  public static String getString(int id, String key)
  {
    return message(id, null, null);
  }

  /**
   * The text of a message number or name; a name the table lacks stands for itself.
   */
  public static String getString(String name, String key)
  {
    return translate(name);
  }

  public static String lookup(int id, String key)
  {
    return message(id, null, null);
  }

  /**
   * The text of a message number or name, or null when the table holds none.
   */
  public static String lookup(String name, String key)
  {
    return (name == null) ? null : find(name.trim());
  }

  public static String format(int id, String key, Object[] args)
  {
    return message(id, args, null);
  }

  public static String formatMessage(int id, String key, Object[] args)
  {
    return message(id, args, null);
  }

  /**
   * The alternate text of message id, kept under the key "<id>.alt"; without one, the usual text.
   */
  public static String getAlt(int id, String key)
  {
    String text = find(id + ".alt");
    return (text == null) ? message(id, null, null) : text;
  }

  // ---- branding

  public static void setCompanyName(String name)
  {
    companyName = name;
  }

  public static void setProductName(String name)
  {
    productName = name;
  }

  public static void setProductUrl(String url)
  {
    productUrl = url;
  }

  public static void setSupportEmail(String email)
  {
    supportEmail = email;
  }

  /**
   * Records that the names come from a brand (OEM or partner) rather than from parameters.
   */
  public static void setCustomBranding(boolean custom)
  {
    customBranding = custom;
  }

  /**
   * The product name set for branding, else name.
   */
  public static String getProductMessage(String name, String key)
  {
    return isBlank(productName) ? name : productName;
  }

  public static String getProductName()
  {
    return productName;
  }

  /**
   * The line under the product name: the company.
   */
  public static String getProductLine()
  {
    return companyName;
  }

  /**
   * The note under the product line: the product address and the support address, those set.
   */
  public static String getProductNote()
  {
    if (isBlank(productUrl))
      return supportEmail;
    if (isBlank(supportEmail))
      return productUrl;
    return productUrl + " " + supportEmail;
  }

  /**
   * The build date (jibdt), as yyyy-MM-dd in UTC.
   */
  public static String getBuildSuffix(String key)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(jibdt.bd));
  }

  /**
   * The version, with the build suffix when withBuild.
   */
  public static String getValue(String language, boolean withBuild)
  {
    return VersionInfo.getVersion(language, withBuild);
  }

  /**
   * The build suffix, after the version when withVersion.
   */
  public static String getLabel(String language, boolean withVersion)
  {
    return withVersion ? getValue(language, true) : getBuildSuffix(language);
  }

  // ---- languages

  private static String keyOf(String logName)
  {
    return (logName == null) ? "" : logName;
  }

  public static boolean isBlank(String s)
  {
    return (s == null) || (s.trim().length() == 0);
  }

  /**
   * Records the viewer logName's language, for example "fr" or "pt-BR"; a blank one gives the
   * viewer the default locale's language.
   */
  public static void setLanguage(String language, String logName)
  {
    if (isBlank(language))
      languages.remove(keyOf(logName));
    else
      languages.put(keyOf(logName), language.trim().replace('-', '_'));
  }

  /**
   * The language of the viewer id, as set ("pt_BR"), or the default locale's language.
   */
  public static String languageFor(String id)
  {
    String language = languages.get(keyOf(id));
    return (language == null) ? Locale.getDefault().getLanguage() : language;
  }

  /**
   * The base name of the viewer's translation files, its language in lower case: "fr" for fr.v1
   * and fr.txt.
   */
  public static String getTranslationName(String logName)
  {
    return normalizeLocale(languageFor(logName));
  }

  /**
   * A locale text in lower case with '_' between its parts, so "en-US" gives "en_us"; a blank one
   * gives the default locale.
   */
  public static String normalizeLocale(String input)
  {
    if (isBlank(input))
      input = Locale.getDefault().toString();
    return input.trim().toLowerCase(Locale.ENGLISH).replace('-', '_');
  }

  private static Locale localeFor(String logName)
  {
    String[] parts = languageFor(logName).split("_", 3);
    return new Locale(parts[0], (parts.length > 1) ? parts[1] : "",
        (parts.length > 2) ? parts[2] : "");
  }

  public static String getLocaleTag(String logName)
  {
    return localeFor(logName).toString();
  }

  public static String getLanguage(String logName)
  {
    return localeFor(logName).getLanguage();
  }

  public static String getCountry(String logName)
  {
    return localeFor(logName).getCountry();
  }

  public static String getVariant(String logName)
  {
    return localeFor(logName).getVariant();
  }

  /**
   * The name of the viewer's locale in its own language, as the platform gives it.
   */
  public static String getLocalizedName(String logName)
  {
    Locale locale = localeFor(logName);
    return locale.getDisplayName(locale);
  }

}
