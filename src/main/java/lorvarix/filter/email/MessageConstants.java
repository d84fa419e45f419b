/*
 * Holds shared constants for message rendering: header names with their required flags and title
 * resource ids, byte-order marks paired with charset names, and the rule that picks the order in
 * which body formats are tried.
 */
package lorvarix.filter.email;

import java.util.StringTokenizer;

import app.util.GeneralUtil;

import app.document.DocumentParameters;

public class MessageConstants {

  public final static Object transferEncoding8Bit = "8bit";
  
  // header names and corresponding resource ids....
  public static final String[] headerNames =
  {
    "FROM",
    "DATE",
    "TO",
    "CC",
    "BCC",
    "Subject",
    "Attachments"
  };
  /**
   * Indexed like headerNames, so FROM, DATE, TO and Subject are flagged true.
   */
  public static final boolean[] headerRequired =
  {
      true, true, true, false, false, true, false
  };
  /**
   * Resource ids for the header titles, one per headerNames entry at the same index.
   */
  public static final int[] headerResourceIds =
  {
    1315,
    1317,
    1316,
    1318,
    1672,
    1319,
    1359
    
  };
  
  /**
   * A non-empty FORMAT_ORDER parameter is used as given; otherwise PREFER_HTML chooses between two
   * fixed orders.
   */
  public static String[] getFormatOrder(String logName) {
    String[] rc = null;
    String formats = DocumentParameters.getParam(logName, DocumentParameters.FORMAT_ORDER);
    boolean preferHtml = DocumentParameters.isEnabled(logName, DocumentParameters.PREFER_HTML);
    String csv = null;
    if (!GeneralUtil.isEmpty(formats)) {
      csv = formats;
      rc = splitCsv(csv);
    } else if (preferHtml){
      rc = splitCsv("html,rtfhtml,plain,rtf");
    } else{
      rc = splitCsv("rtfhtml,html,rtf,plain");
    }
    return rc;
  }
  
  private static String[] splitCsv(String csv) {
    // StringTokenizer skips empty tokens and does not trim, so "html,,plain" gives two entries and
    // " plain" keeps its leading space.
    StringTokenizer tokenizer = new StringTokenizer(csv,",");
    String rc[] = new String[tokenizer.countTokens()];
    int index = 0;
    while(tokenizer.hasMoreTokens()) {
      rc[index++] = tokenizer.nextToken();
    }
    return rc;
  }

  // fixed utf-8, utf-16 and utf-32 boms ....
  public static final byte[] utf8Bom = {(byte)-17,(byte)-69,(byte)-65};
  public static final byte[] utf16BeBom = {(byte)-2,(byte)-1};
  public static final byte[] utf16LeBom = {(byte)-1,(byte)-2};
  public static final byte[] utf32BeBom = {0,0,(byte)-2,(byte)-1};
  public static final byte[] utf32LeBom = {(byte)-1,(byte)-2,0,0};
  /**
   * boms[i] pairs with charsetNames[i], and charsetNames has one extra null entry after the last
   * mark. utf32LeBom begins with the two bytes of utf16LeBom and comes before it in this order.
   */
  public static final byte[][] boms = {utf8Bom,utf16BeBom,utf32LeBom,utf32BeBom,utf16LeBom};
  public static final String[] charsetNames = { "UTF-8","UTF-16BE","UTF-32LE","UTF-32BE","UTF-16LE",null};

  
  
}
