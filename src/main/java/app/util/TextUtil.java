package app.util;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import java.awt.Color;
import java.awt.Image;
import java.awt.SystemColor;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import version.res.Messages;
import ji.secure.SecureKey;
import valritor.util.AppletCallback;
import valritor.util.ProductInfo;
import valritor.util.StringUtil2;

/**
 * Static helpers for text, numbers, locales and colors, plus shared counters and flags. All state
 * here is static, so every caller loaded by the same class loader shares it.
 */
public abstract class TextUtil extends StringUtil {

  // ======================================================================
  //  Flow control and debug
  // ======================================================================

  public static boolean debugMode  = false;
  
  protected static boolean defaultLocaleLocked = false;
  protected static String  defaultLocale       = null;
  protected static boolean enabled             = true;
  
  public static boolean    verbose = false;

  protected static String  title = null;

  // ======================================================================
  //  Note counters backing store.
  // ======================================================================

  public  static ObjectList counterStore = null;
  private static int        nestingLevel = 0;
  private static int        indentLevel = 0;
  private static SecureKey[] secureKeys = null;

  // ======================================================================
  //  Default image.
  // ======================================================================

  protected static int    defaultWidth  =  75;
  protected static int    defaultHeight = 105;

  protected static boolean imageLoaded      = false;
  protected static Image  cachedImage       = null;
  protected static boolean imageReady       = false;
  protected static Image  placeholderImage  = null;


  /**
   * <p>Converts the ASCII letters a-z of the parameter string to
   *    uppercase; other characters are left as they are.</p>
   * 
   * @param input  may be <code>null</code>.
   * 
   * @return converted string, empty for <code>null</code> input.
   */

  public static final String toUpperAscii( String input ) {
    
    StringBuffer result = new StringBuffer();
    
    if (input != null) {
        for (int i = 0; i < input.length(); ++i) {
          char c = input.charAt(i);
          
          // Bounds are exclusive, so this is 'a' to 'z' inclusive. Subtracting 32 maps 'a' (97) to
          // 'A' (65). Letters outside ASCII are left unchanged.
          if (c > 'a'-1 && c < 'z'+1) {
            // ASCII lowercase letter; shift to uppercase
            c -= 32;
          }
          
          result.append(c);
        }
    }
    
    return result.toString();
  }                   // end toUpperAscii()

  /**
   * <p>Returns <code>true</code> if the value is "yes", "true" or
   *    "1" (ignoring case and surrounding blanks), <code>false</code>
   *    otherwise.</p>
   */

  public static final boolean parseBoolean(String value) {
    boolean retval = false;
    
    // A null value answers false. Surrounding blanks are trimmed here, unlike parseBooleanOr,
    // which does not trim.
    if (value != null) {
      value = value.trim();
      retval = (value.equalsIgnoreCase("yes")
               ||value.equalsIgnoreCase("true")
               ||value.equalsIgnoreCase("1"));
    }
    return retval;
  }                  // end parseBoolean()

  /**
   * <p>Interprets the given string and answers with an object
   *    representing a locale.  The input format assumed here
   *    has a language specifier followed by an optional country,
   *    so that 'en_us' describes the generic US English locale,
   *    whereas 'en' is just English in general, thus not
   *    specific to the US.</p>
   */

  public static final Locale parseLocale(String input) {
    
    Locale retval = Locale.getDefault();
    String lang = Messages.normalizeLocale(input);
    String country = "";
    // Only the first underscore splits language from country. Everything after it is taken as the
    // country.
    int    posn = lang.indexOf("_");
    if (posn != -1) {
        country = lang.substring(posn+1);
        lang = lang.substring(0,posn);
    }
    
    // If not current language/country, create new

    if (!retval.getLanguage().equals(lang)
    ||  !retval.getCountry().toLowerCase().equals(country)) {
        retval = new Locale(lang,country,"");
    }
    
    return retval;

  }                   // end parseLocale()


  /**
   * <p>Converts the input string to a locale object.  The
   *    form of the input string needs to match ISO language/country
   *    specifications, and needs to be an instance of a locale that
   *    the JRE environment recognizes.</p>
   *
   * @param   input
   *          an input string such as <code>de_AT</code> corresponding
   *          to German language and Austrian locale.
   * @param   useDefaultIfNotFound
   *          <code>true</code> if the method should return the
   *          default locale if a match is not found or undetermined,
   *          <code>false</code> in which case
   *          <code>null</code> will be returned.
   *
   * @return  locale if one was found or the default locale if
   *          indicated and no match is identified, <code>null</code>
   *          otherwise.
   */

  public static final Locale findLocale(String input, boolean useDefaultIfNotFound) {
    
    Locale retval = null;
    
    // Null or empty input skips the search. It then answers the default locale or null, depending
    // on the flag.
    if (!GeneralUtil.isEmpty(input)) {
        String language = "";
        String country  = "";
        
        int    underbar = input.indexOf('_');
        if (underbar == -1) {
            language = input;
        }
        else {
            language = input.substring(0,underbar);
            if (input.length() > underbar) {
                country = input.substring(underbar+1);
            }
        }
        
        // Anything after a second underscore is dropped, so "de_AT_x" is searched as language
        // "de", country "AT".
        if (country.length() > 0) {
            int    secondUnderbar = country.indexOf('_');
            if (secondUnderbar != -1) {
                country = country.substring(0,secondUnderbar);
            }
        }
        
        // The match is exact and case-sensitive on both parts. "de" alone only matches a locale
        // whose country is empty. If several available locales share language and country, the
        // first in the JVM's order wins.
        loop: for (Locale loc : Locale.getAvailableLocales()) {
            String lcCountry = loc.getCountry();
            if (loc.getLanguage().equals(language)
            &&  lcCountry.equals(country)) {
                retval = loc;
                break loop;
            }
        }
    }
    
    if (retval == null && useDefaultIfNotFound) {
        retval = Locale.getDefault();
    }
    
    return retval;
    
  }                  // end findLocale()

  public static final String formatDate(Date input, Locale locale) {
    return DateUtil2.formatDate(input,locale);
  }                 // end formatDate()


  /**
   * @param   input integer array.
   *
   * @return  a copy of the same array, or <code>null</code>
   *          for <code>null</code> input.
   */

  public static final int[] copyIntArray(int[] input) {

    int[] copy = null;
    if (input != null) {
        copy = new int[input.length];
        for (int i = 0; i < input.length; ++i) {
            copy[i] = input[i];
        }
    }

    return  copy;

  }           // end copyIntArray()

  /**
   * <p>Strips spaces from the given string: first leading and
   *    trailing spaces, then every other space character.</p>
   *
   * @param input  may be <code>null</code>.
   *
   * @return  output without spaces.
   */

  public static final String stripSpaces( String input ) {
    
    // Null passes through unchanged. A non-null input is always rebuilt as a new string.
    String  retval      = input;
    
    try
    {
        if (retval != null) {
            // Trim leading spaces
            
            while (retval.startsWith(" ")) {
                retval = retval.substring(1);
            }
            
            // Trim trailing spaces
            
            while (retval.endsWith(" ")) {
                retval = retval.substring(0, retval.length()-1);
            }
            
            if (retval != null) {
                char[]    chars   = retval.toCharArray();
                retval = "";
                
                // Drop the remaining spaces character by character
                
                for (int i = 0; i < chars.length; ++i) {
                    int  thisVal = (int)chars[i];
                    if (thisVal != (int)' ') {
                        retval = retval + chars[i];
                    }
                }
            }
        }
    }
    catch (Exception impossible) {}
    
    return  retval;
    
  }           // end stripSpaces()

  /**
   * <p>Attempts to interpret the input as a number, answering with
   *    the corresponding double value if the input matches expectations,
   *    and <code>otherwise</code> otherwise.  Spaces are removed and a
   *    comma is taken as a decimal separator.  Numbers in scientific
   *    notation with a negative exponent (e.g. <code>1.5E-3</code>)
   *    are evaluated from their mantissa and exponent.</p>
   *
   * @param   input        an input that may use a comma as the
   *                       decimal separator.
   * @param   otherwise    the value to return if the method does not
   *                       identify a number.
   *
   * @return  parsed value or otherwise if an appropriate value is not
   *          parsable from the input.
   */

  public static final double parseDoubleOr(String input, double otherwise) {
    
    double retval       = otherwise;
    boolean negative    = false;

    // Null and empty input answer the caller's default without parsing.
    if (input == null) {
        return retval;
    }
    if (input.equals("")) {
        return retval;
    }
    // Commas become dots before anything else, so "1,5" is read as 1.5. Uppercasing lets a
    // lowercase "e-" reach the exponent branch.
    String adjusted = TextUtil.replace( TextUtil.stripSpaces(input), ",", "." ).toUpperCase();
    
    // A number with a negative exponent is split into mantissa
    // and exponent and evaluated here.
    
    try {
        // Worked example: "1.5E-3" gives mantissa "1.5", exponent "3" and negative true, so the
        // result is 1.5 × 10^-3 = 0.0015. Any '-' after the E marks the exponent negative, and a
        // '+' is dropped.
        if (adjusted.indexOf("E-") >= 0) {
            StringBuffer mantissa = new StringBuffer();
            StringBuffer exponent = new StringBuffer();
            StringBuffer current  = mantissa;
            char[]       chars    = adjusted.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                if (chars[i] == 'E') {
                    current = exponent;
                }
                else if (current == exponent) {
                    if (chars[i] == '-') {
                        negative = true;
                    }
                    else if (chars[i] != '+') {
                        current.append(chars[i]);
                    }
                }
                else {
                    current.append(chars[i]);
                }
            }
            
            int    power = 0;
            double value = 0.0;
            try {
                // The mantissa, its comma already a dot, is parsed with a DecimalFormat for the US
                // locale. A ParseException from it is not a NumberFormatException. The outer catch logs it,
                // and parsing falls through to the plain path below.
                DecimalFormat df  = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
                Number        num = df.parse(mantissa.toString());
                value = num.doubleValue();
                // An empty exponent makes parseInt throw. By then the value is already set and
                // power stays 0, so "2E-" answers 2.0.
                power = Integer.parseInt( exponent.toString() );
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            
            if (negative) {
                retval = value * Math.pow(10.0, -power);
            }
            else {
                retval = value * Math.pow(10.0, power);
            }
            
            // Short circuit when complete
            
            return retval;
        }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    
    // Otherwise keep the visible characters and the dots and
    // parse the result if it is numeric.
    
    String final_value  = "";
    // Blanks and control characters (32 or less) are dropped before the numeric check.
    char[] chars        = adjusted.toCharArray();
    for (int i = 0; i < adjusted.length(); ++i) {
        if (chars[i] > 32 || chars[i] == '.') {
            final_value = final_value + "" + chars[i];
        }
    }
    if (isNumeric(final_value)) {
        try {
            retval = java.lang.Double.valueOf(final_value.toString()).doubleValue();
        }
        catch (NumberFormatException notANumber) {}
    }
    
    return retval;
    
  }                    // end parseDoubleOr()


  /**
   * @return  the present moment as supplied by {@link DateUtil2}.
   */

  public static final Date currentDate() {
    return DateUtil2.currentTimeTruncated();
  }                  // end currentDate()

  /**
   * <p>Answers <code>true</code> for "true" and <code>false</code>
   *    for "false" (ignoring ASCII case), the given default for
   *    anything else.</p>
   */

  public static final boolean parseBooleanOr(String input, boolean otherwise) {

    // Only exact "true" and "false" are recognized, ignoring ASCII case. No trimming is done, so "
    // true" answers the default.
    boolean retval = otherwise;
    if (input == null) {
        return retval;
    }
    if (input.equals("")) {
        return retval;
    }
    String uses = StringUtil.toLowerCaseAscii( input );

    if (uses.equals("true")) {
        retval = true;
    }
    else if (uses.equals("false")) {
        retval = false;
    }

    return  retval;

  }           // end parseBooleanOr()

  /**
   * <p>Escapes the value using {@link HtmlEscaper}.</p>
   */

  public static final String encodeValue(String value)
  {
    return  HtmlEscaper.escapeHtml( value );
  }            // end encodeValue()

  public static final String decodeValue(String value)
  {
    return  HtmlEscaper.unescapeHtml( value );
  }            // end decodeValue()


  /**
   * @param value
   * @return the document parameter flag evaluated for the value.
   */

  public static final boolean isValidValue(String value) {
    return DocumentParameters.getBoolean( value, DocumentParameters.defaultFlag );
  }                 // end isValidValue()

  /**
   *  Replaces the indicated substring *literally*
   *  within this string.
   *
   */

  public static final String replace(String value
               ,String out_val
               ,String in_val ) {
    return StringUtil2.replace(value,out_val,in_val);
  }            // end replace()

  /**
   * <p>Answers the stored count for the key, 1 if none is stored.</p>
   */

  public static final int getNoteCounter(String key) {
     ObjectList store = getCounterStore();
     // Reads and writes of a key lock the store itself, while its lazy creation locks the class.
     // All counter access must go through getCounterStore to share that lock.
     synchronized (store) {
         Integer computed = (Integer)store.get(key);
         // An unstored key reads as 1. A key incremented once also reads 1, so the two cannot be
         // told apart here.
         if (computed == null) {
             computed = new Integer(1);
         }
         return computed;
     }
  }           // end getNoteCounter()

  /**
   * <p>Stores the indicated value in the count store.</p>
   *
   * @param key
   * @param count
   */

  public static final void setNoteCounter(String key, int count) {
    ObjectList store = getCounterStore();
    synchronized (store) {
        Integer computed = (Integer)store.get(key);
        if (computed == null) {
            store.put(key,new Integer(count));
        }
        else {
            store.remove(key);
            store.put(key,new Integer(count));
        }
    }
  }           // end setNoteCounter()

  /**
   * <p>Answers the shared store of note counters, creating it
   *    on first use.</p>
   *
   * @return counter store.
   */

  protected static final synchronized ObjectList getCounterStore() {
    // Created once per JVM on first use, under the class lock, so concurrent first callers get the
    // same store.
    if (counterStore == null) {
        counterStore = new ObjectList( "jiUtilNoteCounters" );
    }
    return  counterStore;
  }           // end getCounterStore()

  /**
   * <p>Increments the count for the indicated key and answers
   *    with that value.  Counters are not local to specific instances,
   *    but global to the JVM.</p>
   *
   * @param key
   * @return the new count.
   */

  public static final int incrementNoteCount(String key) {
    Integer retval = null;

    ObjectList store = getCounterStore();
    synchronized (store) {
    
        Integer compute = (Integer)store.get(key);
        // The first increment of a key answers 1, not 2.
        if (compute == null) {
            retval = new Integer(1);
            store.put(key,retval);
        }
        else {
            store.remove(key);
            retval = new Integer(compute.intValue()+1);
            store.put(key,retval);
        }
    }

    return  retval;
    
  }          // end incrementNoteCount()

  /**
   *  Attempts to interpret the input as a number,
   *  answering with the corresponding value if the
   *  input matches expectations, and otherwise the
   *  default value if the input does not match.
   *
   *  @param  input        an input that may include blanks.
   *  @param  otherwise    the value to return if the method does not
   *                       identify a number.
   *  @return parsed value.
   */

  public static final long parseLongOr(String input, long otherwise) {
    
    long  retval      = otherwise;
    
    if (input == null) {
        return retval;
    }
    else if (input.equals("")) {
        return retval;
    }
    
    String final_value = "";
    char[] chars = input.toCharArray();
    for (int i = 0; i < input.length(); ++i) {
        // Blanks and control characters are removed, so "1 000" becomes "1000". The '-' test adds
        // nothing, because '-' is already above 32.
        if (chars[i] > 32 || chars[i] == '-') {
            final_value = final_value + "" + chars[i];
        }
    }
    
    if (isNumeric(final_value)) {
        try {
            retval = java.lang.Long.parseLong(final_value);
        }
        catch (NumberFormatException notANumber) {}
    }
    
    return  retval;

  }           // end parseLongOr()

/**
 * <p>Answers with <code>true</code> if the value is valid and either
 *    matches the edition or has the optional flag set.</p>
 *
 * @param edition
 * @param value
 * @return
 */

  public static final boolean isValidWith(int edition, String value) {
    
    // Both require isValidValue first. matchesCode or the optional flag only decides once the
    // value is valid.
    boolean retval = isValidValue(value)
              && (matchesCode(edition,value)
                 || DocumentParameters.getBoolean( value,  DocumentParameters.optionalFlag ));
    return  retval;
    
  }          // end isValidWith()

  /**
   * <p>Determines whether the value, as evaluated by
   *    {@link #isValidValue(String)}, matches the indicated
   *    product edition.</p>
   *
   * @param edition
   * @param value
   * @return
   */

  public static final boolean matchesCode(int edition, String value) {
    return ProductInfo.matches(isValidValue(value), edition);
  }

  /**
   *  <p>Trims leading and trailing line feeds and carriage
   *     returns.</p>
   *
   */

  public static final String trimNewlines(String input) {

    String retval   = input;
    try
    {
        if (retval != null) {
            // Leading runs are stripped \n first and then \r. A leading "\n\r" goes entirely, but
            // a leading "\r\n" keeps its "\n".
            while (retval.startsWith("\n"))
            {
                retval = retval.substring(1);
            }

            while (retval.startsWith("\r"))
            {
                retval = retval.substring(1);
            }

            // Trailing runs are stripped \r first and then \n. A trailing "\r\n" leaves its "\r"
            // behind.
            while (retval.endsWith("\r"))
            {
                retval = retval.substring(0, retval.length()-1);
            }

            while (retval.endsWith("\n"))
            {
                retval = retval.substring(0, retval.length()-1);
            }
        }
    }
    catch (Exception exception)
    {
        // nada
    }

    return retval;
  }           // end trimNewlines()

  /**
   * @param value
   * @return the argument with character entities converted
   *         back to their textual representations.
   */

  public static final String unescapeXml(String value) {
    String retval = value;
    retval = replace( retval, "&lt;", "<" );
    retval = replace( retval, "&gt;", ">" );
    retval = replace( retval, "&quot;", "\"" );
    // &amp; is decoded after &lt; and &gt;. As a result, "&amp;lt;" ends up as the text "&lt;"
    // rather than "<".
    retval = replace( retval, "&amp;", "&" );
    return retval;
  }                  // end unescapeXml()

  /**
   * <p>Adjusts a color for prominence: light greys (white included)
   *    are darkened slightly, and colors whose components lie close
   *    together get their brightest component raised and their
   *    darkest lowered.</p>
   *
   * @param input
   * @return adjusted color or <code>null</code> for <code>null</code> input.
   */

  public static final Color convertColor(Color input) {
    if (input == null) {
        return null;
    }
    
    // Assign to 32 bits, each 8:
    // alpha, red, green, blue
    
    int doMax = 25;         // amount by which light greys are darkened
    
    // Worked example: (100,110,120) has a spread of 20 below 64. The top becomes min(255,152) =
    // 152, the bottom becomes max(0, 100 − 44) = 56, and the middle stays, giving (152,110,56).
    int argb  = input.getRGB();
    int alpha = (argb&0xff000000)>>>24;
    int[] culr = new int[3];  // rgb
    culr[0] = (argb&0xff0000)>>16;
    culr[1] = (argb&0x00ff00)>>8;
    culr[2] = argb&0x0000ff;
    
    // Greys below 192 stay; lighter greys are darkened;
    // other colors with a spread below 64 are spread apart
    // from their brightest and darkest components.
    
    int highest = Math.max( Math.max(culr[0],culr[1]), culr[2]);
    int lowest  = Math.min( Math.min(culr[0],culr[1]), culr[2]);
    
    // Only equal components count as grey. Greys up to 191 are unchanged, and lighter ones drop by
    // 25, so white (255) becomes 230.
    if (highest == lowest && lowest < 192) { // do nothing;
    }
    else if (highest == lowest && lowest > 191) {
        culr[0] = Math.max(0,culr[0]-doMax);
        culr[1] = Math.max(0,culr[1]-doMax);
        culr[2] = Math.max(0,culr[2]-doMax);
    }
    else if (highest - lowest < 64 ) {
        int    top = Math.min( 255, highest+32 );
        int bottom = Math.max(   0,  lowest - (64-(highest-lowest)));  
        // Every component equal to the highest is raised, and every one equal to the lowest is
        // lowered. With two tied components, both move.
        for (int i = 0; i < 3; ++i) {
            if (culr[i] == highest) {
                culr[i] = top;
            }
            else if (culr[i] == lowest) {
                culr[i] = bottom;
            }
        }
    }
    
    return new Color( (alpha<<24)|(culr[0]<<16)|(culr[1]<<8)|culr[2], true );

  }  // end convertColor()

  /**
   * <p>Installs the secure keys.</p>
   *
   * @param keys
   */

  public  static final void setSecureKeys( SecureKey[] keys )
  {
     TextUtil.secureKeys = keys;
  } // end setSecureKeys()

  /**
   * <p>Retrieves the installed secure keys.</p>
   *
   * @return list of secure keys.
   */

  public static final SecureKey[] getSecureKeys()
  {
    return  TextUtil.secureKeys;
  }     // end getSecureKeys()

  /**
   * @param input
   * @return the input with each <code>&lt;N&gt;</code> replaced by a
   *         newline, <code>null</code> for <code>null</code> input.
   */

  public static final String normalizeText(String input) {
    String retval = null;
    if (input != null) {
        retval = TextUtil.replace( input, "<N>", "\n" );
    }
    return retval;
  } // end normalizeText()

  /**
   * @param color
   * @return the color's description, with its name if it is
   *         one of the standard colors.
   */

  public static final String describeColor(Color color) {
    if (color == null) {
        return "-";
    }
    
    String retval = color.toString();
    int    rgb    = color.getRGB();
    // The comparisons use getRGB, which includes alpha. A translucent color therefore never
    // matches a named standard color.
    if (rgb == Color.black.getRGB()) {
        retval = retval + " (BLACK)";
    }
    else if (rgb == Color.blue.getRGB()) {
        retval = retval + " (BLUE)";
    }
    else if (rgb == Color.cyan.getRGB()) {
        retval = retval + " (CYAN)";
    }
    else if (rgb == Color.darkGray.getRGB()) {
        retval = retval + " (DARK GRAY)";
    }
    else if (rgb == Color.gray.getRGB()) {
        retval = retval + " (GRAY)";
    }
    else if (rgb == Color.green.getRGB()) {
        retval = retval + " (GREEN)";
    }
    else if (rgb == Color.lightGray.getRGB()) {
        retval = retval + " (LIGHT GRAY)";
    }
    else if (rgb == Color.magenta.getRGB()) {
        retval = retval + " (MAGENTA)";
    }
    else if (rgb == Color.orange.getRGB()) {
        retval = retval + "(ORANGE)";
    }
    else if (rgb == Color.pink.getRGB()) {
        retval = retval + "(PINK)";
    }
    else if (rgb == Color.red.getRGB()) {
        retval = retval + " (RED)";
    }
    else if (rgb == Color.white.getRGB()) {
        retval = retval + " (WHITE)";
    }
    else if (rgb == Color.yellow.getRGB()) {
        retval = retval + " (YELLOW)";
    }
    
    return  retval;
    
  }              // end describeColor()


  /**
   * @return the default indent.
   */

  public static final int getDefaultIndent() {
    return 15;
  }		// end getDefaultIndent()

  /**
   * <p>Wraps the text at spaces or existing newlines so that lines
   *    hold about the indicated number of characters.</p>
   *
   * @param line     text to wrap.
   * @param width    line width in characters.
   * @return  wrapped text, or the input unchanged if it is
   *          <code>null</code>, the width is not positive or
   *          the wrapping fails.
   */

  public static final String wrapText(String line, int width) {

    try {
        String retval = line;
        if (retval != null && width > 0) {
            // The window advances width characters from each break. Worked example: "aaa bbb ccc"
            // with width 5 breaks at the spaces at 3 and 7, giving "aaa\nbbb\nccc".
            int nextIndex = width;
            retval = "";
            int priorIndex = 0, priorMatch = 0;
            int lastBreak = 0;
            while (nextIndex < line.length()) {
                int nextReturn = -1;
                // Newlines already inside the window are copied through as they are. Each one
                // shifts the window end on by the length consumed, so existing line breaks restart
                // the count.
                while ((nextReturn = line.lastIndexOf("\n",nextIndex)) > -1
                &&      nextReturn != priorMatch) {
                    priorMatch = nextReturn;
                    if (nextReturn > -1) {
                        retval += line.substring(priorIndex,nextReturn+1);
                        nextIndex = nextIndex + (nextReturn+1-priorIndex);
                        priorIndex = nextReturn + 1;
                    }
                }
    
                // Break at the last space or newline before the limit,
                // or else at the next one after it
    
                nextIndex = Math.max( line.lastIndexOf(" ",nextIndex), line.lastIndexOf("\n",nextIndex) );
                // No blank before the limit, or the same one as the last break, means a word is
                // longer than the width. The next blank after it is used instead.
                if (nextIndex == -1 || lastBreak == nextIndex) {
                    int nextSpace   = line.indexOf(" ",nextIndex+1);
                    if (nextSpace == -1) {
                        nextSpace = nextIndex;
                    }
                    int nextNewline = line.indexOf("\n",nextIndex+1);
                    if (nextNewline == -1) {
                        nextNewline = nextIndex;
                    }
                    nextIndex = Math.min( nextSpace, nextNewline );
                }
    
                // With no usable break left, the rest of the line is appended unbroken and
                // wrapping stops.
                if (nextIndex <= priorIndex) {
                    retval = retval + line.substring(priorIndex,line.length());
                    break;
                }
                retval    = retval + line.substring(priorIndex,nextIndex);
                retval    = retval + "\n";
                lastBreak  = nextIndex;
                priorIndex = nextIndex+1;
                nextIndex  = nextIndex+width;
            }
    
            // The tail after the last break is clamped to the line length, because nextIndex may
            // already lie past the end.
            if (priorIndex < nextIndex) {
                if (nextIndex > line.length()) {
                    nextIndex = line.length();
                }
                retval = retval + line.substring(priorIndex,nextIndex);
            }
        }
        return  retval;
    }
    catch (Exception problem) {}

    return  line;

  }           // end wrapText()

  /**
   * <p>Splits the prefix text into a leading part followed by each
   *    part found between an opening and a closing delimiter.</p>
   *
   * @param input   leading part used when the text starts with
   *                an opening delimiter.
   * @param prefix  text to split.
   * @param open    opening delimiter.
   * @param divide  closing delimiter.
   * @return parts, or <code>null</code> if prefix is <code>null</code>.
   */

  public static final String[] splitList(String input, String prefix, String open, String divide) {
    
    String[] result = null;
    
    if (prefix != null) {
        
        // Doubled opening and closing delimiters are collapsed before splitting
        
        String oo = open + open;
        String dd = divide + divide;
        String temp = replace(prefix,oo,open);
        temp = replace( temp, dd, divide );
        
        // Find the prefix delimiters, if they
        // are present try to absorb them
        
        String first_part = input;
        ObjectList found = new ObjectList("jiUtil10");
        // Offsets start+1 and finish+1 assume one-character delimiters. Example: prefix
        // "lead[a][b]" with "[" and "]" gives ["lead","a","b"].
        int    start = temp.indexOf(open);
        // Without an opening delimiter the whole text is the first part and no further parts are
        // collected. When the text starts with one, the input argument becomes the first part.
        if (start < 0) {
            first_part = temp;
        }
        else if (start > 0) {
            first_part = temp.substring(0,start);
        }
    
        // Process subsequent parts until we 
        // run out of terms
    
        while (start >= 0) {
            int finish = temp.indexOf(divide, start+1);
            // An opening delimiter with no closing one after it ends the collection. Its text is
            // dropped.
            if (finish < 0) {
                break;
            }
            found.add(temp.substring(start+1,finish));
            temp = temp.substring(finish+1);
            start = temp.indexOf(open);
        }
    
        // Assemble the return list
    
        result = new String[found.size()+1];
        result[0] = first_part;
        for (int i = 0; i < found.size(); ++i) {
            result[i+1] = (String)found.get(i);
        }
    }

    return result;
    
  }            // end splitList()

  /**
   * <p>Answers with the full, localized datetime.</p>
   *
   * @param input
   * @param format
   * @param locale
   *
   * @return string with result or empty if the input
   *         was invalid for any reason.
   */

  protected static final String formatDateTime(Date input, int format, String locale) {
    
    if (input == null) {
        return "";
    }
    
    try {
        Locale outLocale  = parseLocale(locale);
        // The time part always uses a fixed 24-hour pattern ("kk" runs 1–24) with the default
        // locale and time zone. It ignores both the format and locale arguments.
        String time         = "kk:mm:ss, z";
        SimpleDateFormat dtf2 = new SimpleDateFormat(time);
        String date_font = java.text.DateFormat.getDateInstance(format,outLocale).format(input);
        String timed_font = dtf2.format(input);
        return date_font + ", " + timed_font;
    }
    catch (Exception failed) {
        failed.printStackTrace();
        return  "";
    }
    
  }           // end formatDateTime()

  /**
   * @param input
   * @param format  format, one of formats accepted by Java generically.
   * @param locale
   *
   * @return string with result or empty if the input
   *         was invalid for any reason.
   */

  protected static final String formatDateOnly(Date input, int format, String locale) {
    
    if (input == null) {
        return "";
    }
    
    try {
        java.util.Locale outLocale = parseLocale(locale);
        return java.text.DateFormat.getDateInstance(format,outLocale).format(input);
    }
    catch (Exception failed) {
        failed.printStackTrace();
        return  "";
    }
    
  }            // end formatDateOnly()

  /**
   * @return default width.
   */

  public static final int getDefaultWidth() {
    return TextUtil.defaultWidth;
  }  // end getDefaultWidth()

  /**
   * @return default height.
   */

  public static final int getDefaultHeight() {
    return TextUtil.defaultHeight;
  }  // end getDefaultHeight()

  /**
   * <p>Builds an image reference from the token by replacing the
   *    value of its <code>id=</code> parameter.</p>
   *
   * @param token     reference containing an <code>id=</code> parameter.
   * @param property  new id value, optionally followed by text starting
   *                  with '&lt;' that is appended at the end.
   *
   * @return the reference, or <code>null</code> if the token has no id.
   */

  public static final String buildImageRef(String token, String property) {
    String retval = null;
        
    String after = "";
    String before = property;
    // Everything from the first '<' in property is moved to the very end of the reference. Both
    // property and token must be non-null.
    if (property.indexOf('<') > -1) {
        before = property.substring(0,property.indexOf('<'));
        after  = property.substring(property.indexOf('<'));
    }

    String lcToken = token.toLowerCase();
    // "id=" is found case-insensitively on a lowercased copy, and its offset is then used on the
    // original token. Worked example: "x?id=5&s=2" with property "7<t" gives "image:x?id=7&s=2<t".
    int    at = lcToken.indexOf("id=");
    if (at > -1) {
        int    stop = token.indexOf("&",at+3);
        if (stop < 0) {
            stop = token.length();
        }
        retval = getImagePrefix()
                      + token.substring(0,at+3)
                      + before + token.substring(stop)
                      + after;
    }

    return retval;
    
  }           // end buildImageRef()

  /**
   * <p>Answers with the prefix of image references.</p>
   */

  public static final String getImagePrefix() {
    String imagePrefix      = "image:";
    return imagePrefix;
  }            // end getImagePrefix()

  /**
   * <p>Returns <code>true</code> if the license setting is present
   *    for the product and either the edition code matches or the
   *    fallback setting is present, <code>false</code> otherwise.</p>
   */

  public static final boolean isLicensed(int edition, String product) {
    boolean retval = false;
    if ( ConfigStore.getBoolean(DocumentParameters.licenseKey,product) ) {
        if ( GeneralUtil.checkCode(edition,product) ) {
            retval = true;
        }
        else {
            retval = ConfigStore.getBoolean(DocumentParameters.fallbackLicenseKey,product);
        }
    }
    return retval;
  }              // end isLicensed()

  /**
   * <p>Splits the input around the first occurrence of the divider
   *    (in lowercase) into two trimmed parts; one character is
   *    skipped at the divider.</p>
   *
   * <ol>
   *  <li>abc|abcdef ==> [abc],[abcdef] (split at divider)
   *  <li>abcdef ==> [abcdef],[abcdef] (doubled where no divider found)
   *  <li>null or empty ==> [],[] (empty strings)
   * </ol>
   *
   * @param input
   * @param divide
   * @return array:  [0] is the left part, [1] is the right part.
   */

  public static final String[] splitAround(String input, String divide) {
    String[] retval = new String[2];
    retval[0] = "";
    retval[1] = "";
    
    try {
        if (isEmpty(input)) {
        }
        else {
            // Only the divider is lowercased, not the input, and exactly one character is skipped
            // after the match. A null divider throws inside the try, and two empty strings are
            // returned.
            int    at = input.indexOf(divide.toLowerCase());
            if (at >= 0) {
                retval[0] = trim( input.substring(0,at) );
                retval[1] = trim( input.substring(at+1) );
            }
            else {
                retval[0] = trim( input );
                retval[1] = trim( input );
            }
        }
    }
    catch (Exception failed) { }
    
    return retval;
    
  }			// end splitAround()


  /**
   * @param value
   * @param includeWhiteSpace  <code>true</code> to also escape
   *                           apostrophes, tabs and line breaks.
   */

  public static final String escapeAttribute(String value, boolean includeWhiteSpace)
  {
    String retval     = escapeXml(value);
    if (includeWhiteSpace)
    {
        // These replacements run after escapeXml, so the ampersands they insert are not escaped a
        // second time.
        retval    = replace(retval, "\'", "&apos;");
        retval    = replace(retval, "\t", "&#9;");
        retval    = replace(retval, "\n", "&#10;");
        retval    = replace(retval, "\r", "&#13;");
    }

    return retval;
  }             // end escapeAttribute()

  /**
   * @param value
   * @return the value with &amp;, &lt;, &gt; and &quot; escaped.
   */

  public static final String escapeXml(String value) {
    String retval = value;
    // '&' must be escaped first. Otherwise the ampersands of "&lt;", "&gt;" and "&quot;" would be
    // turned into "&amp;" again.
    retval = replace( retval, "&", "&amp;" );
    retval = replace( retval, "<", "&lt;" );
    retval = replace( retval, ">", "&gt;" );
    retval = replace( retval, "\"", "&quot;" );
    return retval;
  }           // end escapeXml()

  /**
   * @param input
   * @return four uppercase hex digits per character.
   */

  public static final String toHex(String input) {
    String retval = "";
    if (!isEmpty(input)) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            // Padding with "0000" and keeping the last four digits zero-fills each char, so 'A'
            // gives "0041".
            String hex = "0000" + Integer.toHexString(chars[i]&0x0000FFFF);
            String four = hex.substring(hex.length()-4, hex.length());
            four = four.toUpperCase();      
            retval = retval + four;
        }
    }
    return retval;
  }              // end toHex()

  /**
   * <p>Converts a string of fixed-width hex numbers back to the
   *    characters they encode.</p>
   *
   * @param input  hex digits, <code>width</code> per character.
   * @param width  number of digits per character.
   * @return string value corresponding to the input, <code>null</code>
   *         for <code>null</code> or empty input.
   * @throws IllegalArgumentException
   *           if the input length is not a multiple of the width.
   */

  public static final String fromHex(String input, int width) throws java.lang.IllegalArgumentException {
    String retval = null;
    if (input != null && input.length() > 0) {
        // width must be positive, because zero throws ArithmeticException from this division.
        // Example: "00410042" with width 4 gives two chars.
        int segments = input.length() / width;
        if (segments*width != input.length()) {
            throw new java.lang.IllegalArgumentException("invalid input:  " + input);
        }
        char[] chars = null;
        String next  = null;
        int    start = 0;
        chars = new char[segments];
        for (int i = 0; i < segments; ++i) {
            next = input.substring(start,start+width);
            start = start + width;
            int value = Integer.parseInt(next,16);
            // The cast keeps only the low 16 bits, so digits wider than four lose their high part.
            chars[i] = (char)value;
        }
        retval = new String(chars);
    }
    return retval;
  }           // end fromHex()

  /**
   * @param value
   * @return the trimmed value with each line break replaced by
   *         <code>&lt;N&gt;</code>.
   */

  public static final String normalizeNewlines(String value) {
    String retval = value;
    String newline = "<N>";

    // Make all newlines recognized
    
    retval = TextUtil.replace( retval, "\r\n", "\n" );
    retval = TextUtil.replace( retval, "\r", newline );
    retval = TextUtil.replace( retval, "\n", newline );
    
    return  TextUtil.trim(retval);
  }            // end normalizeNewlines()

  /**
   *  Converts a color to a string of three numbers
   *  separated by commas:
   *
   *  <pre>
   *    255, 255, 255
   *  </pre>
   *
   */

  public static final String colorToString(Color input) {
    return  input != null
                 ? input.getRed() + ", " + input.getGreen() + ", " + input.getBlue()
                 : "";
  }                   // end colorToString()

  /**
   *  Answers with a string including an integer representation
   *  of each character unicode value and the character itself.
   */

  public static final String describeChars(String input) {

    String retval   = "";
    char[] chars    = input.toCharArray();
    for (int i = 0; i < chars.length; ++i)
    {
        if (retval.length() > 0)
        {
            retval    = retval + "/";
        }
        retval = retval + "" + (int)chars[i] + "(" + chars[i] + ")";
    }

    return  retval;
  }       // end describeChars()

  /**
   * <p>Answers with one of two limits from the document
   *    parameters, chosen by the condition.</p>
   *
   * @param condition    selects which limit is read.
   * @param locale
   */

  public static final int lookupLimit(boolean condition
                                     ,String locale) {
    
    if (!condition) {
        return DocumentParameters.getInt( locale, DocumentParameters.limitIfFalse );
    }
    
    return DocumentParameters.getInt( locale, DocumentParameters.limitIfTrue );
    
  }                  // end lookupLimit()

  /**
   * <p>Obtains a mode using the names 'ant', 'wang', 'antnwang'
   *    and 'embedded', otherwise interprets the parameter as an
   *    integer.</p>
   *
   * @param name
   * @return
   */

  public static final int parseMode(String name) {

    int retval;
    
    // The name must be non-null. The numbers are not in listing order: "embedded" is 2 and
    // "antnwang" is 3.
    if ( name.toLowerCase().equals("ant") ) {
        retval  = 0;
    }
    else if ( name.toLowerCase().equals("wang") ) {
        retval  = 1;
    }
    else if ( name.toLowerCase().equals("antnwang") ) {
        retval = 3;
    }
    else if ( name.toLowerCase().equals("embedded") ) {
        retval = 2;
    }
    else {
        retval  = parseIntSafe(name);
    }
    
    return retval;
    
  }           // end parseMode()

  /**
   * <p>Brings a rotation into the range 0 to 359; anything other
   *    than 0, 90, 180 or 270 becomes 0.</p>
   *
   * @param inputRotation  rotation in degrees.
   *
   * @return 0, 90, 180 or 270.
   */

  public static final int normalizeRotation(int inputRotation) {
    int retval = inputRotation;
    
    // Worked example: −90 becomes 270 and 450 becomes 90. Any angle that is not a right angle,
    // such as 45, becomes 0.
    while (retval >= 360) {
        retval = retval-360;
    }
    
    while (retval < 0) {
        retval = retval+360;
    }

    switch (retval) {
        case   0:
        case  90:
        case 180:
        case 270: break;
        default:  retval = 0;
    }
    
    return  retval;
    
  }  // end normalizeRotation()

  /**
   * <p>Answers with a color for the given string, with
   *    <code>SystemColor.control</code> as the default.</p>
   */

  public static final Color parseColor(String input) {
    return StringUtil.parseColor( input, SystemColor.control );
  }                    // end parseColor()

  /**
   * <p>Sets the default locale unless it is locked.</p>
   *
   * @param locale
   */

  public static final void applyLocaleSetting(String locale) {
    // While the locale is locked, calls are ignored without notice.
    if (!TextUtil.defaultLocaleLocked) {
        TextUtil.defaultLocale = locale;
    }
  }    // end applyLocaleSetting()

  /**
   * @return the enabled flag.
   */

  public static final boolean isEnabled() {
    return enabled;
  }  // end isEnabled()

  /**
   * <p>Answers with the text color chosen without a background.</p>
   */

  public static final Color getDefaultColor() {

    // Both arguments are null, so this always answers the (0,0,1) color.
    return chooseTextColor(null, null);
  }        // end getDefaultColor()

  /**
   * Returns a color generally suitable for foreground rendering
   * given the input of background and default
   *
   * @param background
   * @param averageColor
   * @return
   */

  public static final Color chooseTextColor(Color background, Color averageColor) {

    // The default is an almost-black blue rather than Color.black. Black is chosen only for a
    // white background whose average color is neither white nor this default.
    Color textColor = new Color(0,0,1);    // low blue
    if (background != null
            && averageColor != null
            && background.getRGB() == Color.white.getRGB()
            && averageColor.getRGB() != Color.white.getRGB()
            && averageColor.getRGB() != textColor.getRGB()) {
        textColor = Color.black;
    }
    
    return textColor;

  }             // end chooseTextColor()

  /**
   *  Reads the numbered parameters prefix1, prefix2, ... until one
   *  is missing.  Creates <code>null</code> array element if a given
   *  parameter has zero length.
   *
   *  @return an array of strings or <code>null</code> if the first
   *          parameter is missing.
   */

  public static final String[] readParams(String prefix, AppletCallback applet) {

    String[] retval = null;
    int counted = 0;
    boolean run = true;
    String working = null;

    // First time around, get count.

    try {
        while (run) {
        
            // The first pass only counts consecutive parameters, stopping at the first missing
            // one. Numbering starts at 1, so a missing prefix1 answers null even if prefix2
            // exists.
            working = applet.getParameterWithDefault(prefix + (counted+1), null);
            if (working == null) {
                run = false;
                break;
            }
            ++counted;
        }
    } catch (Exception exc) {
    }

    // Assign listed elements, *including*
    // those blank

    if (counted > 0) {
        retval = new String[counted];
        
        run = true;
        int posn = 0;
        try {
            while (run) {
                working = applet.getParameterWithDefault(prefix + (posn+1), null);
                if (working == null) {
                    run = false;
                    break;
                }
                // Empty parameters still occupy a slot, stored as null, so positions keep matching
                // their numbers.
                if (working.length() > 0) {
                    retval[posn] = working;
                } else {
                    retval[posn] = null;
                }
                ++posn;
            }
        } catch (Exception ignore) {};
    }
    
    return retval;
  }              // end readParams()

  /**
   *  Clears the cached images and their flags.
   */

  public static final void resetImageCache() {
    TextUtil.cachedImage      = null;
    TextUtil.imageLoaded      = false;
    TextUtil.placeholderImage = null;
    TextUtil.imageReady       = false;
  }             // end resetImageCache()

  /**
   * Truncates the decimals to the number given by the product's
   * document parameter.
   */

  public static final String truncateByParam(String input, String product) {
    return truncateDecimals(input,DocumentParameters.getInt( product, DocumentParameters.decimalKey ));
  }                  // end truncateByParam()

  /**
   * Cuts the input after the given number of decimals, or at the
   * decimal point if the number is not positive.
   */

  public static final String truncateDecimals(String input, int numberDecimals) {
    String retval = input;
    try {
        if (!GeneralUtil.isEmpty(input)) {
            int decimal = input.indexOf(".");
            // Input without a '.' is returned unchanged. Example: "3.14159" with 2 gives "3.14",
            // and with 0 or less it gives "3".
            if (decimal >= 0) {
                if (numberDecimals > 0) {
                    retval = retval.substring(0,Math.min(decimal+Math.max(numberDecimals+1,0),input.length()));
                }
                else {
                    retval = retval.substring(0,Math.min(decimal,input.length()));
                }
            }
        }
    }
    catch (Exception recoverable) {
    }
    return retval;
  }                // end truncateDecimals()

  public static final int getNestingLevel() {
    return TextUtil.nestingLevel;
  }                // end getNestingLevel()

  public static final void setNestingLevel(int level) {
    TextUtil.nestingLevel = level;
  }                // end setNestingLevel()

  public static final int getIndentLevel() {
    return TextUtil.indentLevel;
  }                // end getIndentLevel()

  public static final void setIndentLevel(int level) {
    TextUtil.indentLevel = level;
  }                // end setIndentLevel()


  /**
   * <p>Answers with the label followed by ':' (if the unit of
   *    measure is blank) or a space, and then the formatted
   *    measure.</p>
   *
   */

  public static final String formatMeasure(int value, int fraction,
            boolean includeUnits, String labelKey, String unit_of_measure, String locale) {

    StringBuffer retval = new StringBuffer(labelKey);
    if (Messages.isBlank(unit_of_measure) ) {
        retval.append(":");
    }
    else {
        retval.append(" ");
    }
    // Example: label "W", value 12, no fraction, includeUnits false and a blank unit give "W:12".
    retval.append(formatMeasureValue(value,fraction,includeUnits,unit_of_measure,locale));
    return retval.toString();
  }                      // end formatMeasure()

  /** Convenience.
   * @param value
   * @param fraction
   * @param unit_of_measure
   * @param locale
   * @return
   */

  public static final String formatMeasureShort(int value, int fraction, String unit_of_measure, String locale) {
    return formatMeasureValue(value, fraction, false, unit_of_measure, locale);
  }                             // end formatMeasureShort();

  /** Helper.
   * @param value
   * @param fraction
   * @param includeUnits
   * @param unit_of_measure
   * @param locale
   * @return
   */

  public static final String formatMeasureValue(int value, int fraction,
            boolean includeUnits, String unit_of_measure, String locale) {

    // The arguments pass by position: includeUnits, unit_of_measure and locale arrive as
    // fixedDecimal, duplicate and inputs.
    return  "" + value + formatUnitSuffix(fraction, includeUnits, unit_of_measure, locale);
  }			// end formatMeasureValue()

  /**
   * <p>Answers with the fraction and units in the form:</p>
   *
   * <pre>
   *  /{fraction}{space}{inputs}
   *  -or-
   *  {space}{message 303}{space}{fraction}{space}{inputs}
   * </pre>
   *
   * @param fraction
   * @param fixedDecimal
   * @param duplicate
   * @param inputs
   * @return suffix
   */

  public static final String formatUnitSuffix(int fraction,
                boolean fixedDecimal, String duplicate, String inputs) {
    StringBuffer retval = new StringBuffer();
    // A fraction of 0 or less adds nothing. Example: fraction 4 with a blank duplicate and
    // fixedDecimal true with "mm" gives "/4 mm".
    if (fraction > 0) {
        if (Messages.isBlank(duplicate)) {
            retval.append("/");
        }
        else {
            retval.append(" ");
            retval.append(Messages.getMessage(303, duplicate));
            retval.append(" ");
        }
        retval.append(fraction);
    }
    
    if (fixedDecimal) {
        retval.append(" ");
        retval.append(inputs);
    }
    
    return retval.toString();
    
  }               // end formatUnitSuffix()

  public static final boolean isInchUnit(String product) {
    // Calling equals on the literal makes a null setting answer false. The match is exact and
    // case-sensitive.
    if ( "inches".equals(
            DocumentParameters.lookup(product)
                    .getString(DocumentParameters.unitKey)) ) {
        return true;
    }
    return false;
  }

}  // end class TextUtil
