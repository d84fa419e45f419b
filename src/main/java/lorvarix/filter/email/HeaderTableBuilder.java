/*
 * Builds the HTML table of message headers shown above an email body. buildHeaderTable walks
 * MessageConstants.headerNames in order and takes each value from the MessageSource. For the
 * Attachments entry it joins the attachment filenames instead, and it can rewrite the DATE value
 * in the configured locale. A row is written only for a non-null value. Its title is the localized
 * message whose resource id sits at the same index in headerResourceIds, so the two arrays must
 * stay parallel.
 */
package lorvarix.filter.email;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.document.DocumentItem;
import app.document.DocumentParameters;
import app.util.GeneralUtil;
import version.res.Messages;

import valritor.logging.jiLogManager;

public class HeaderTableBuilder
{
  public static String buildHeaderTable(MessageSource messageSource,boolean includeAttachments, String logName)
  throws Exception
  {
    StringBuffer headerTable = new StringBuffer();

    headerTable.append("<table class=\"messageHeader\">");

    String[] fields = MessageConstants.headerNames;

    // pad out top of table with empty line(s)...
    headerTable.append("</tr><td class=\"paddingRow\" >&nbsp;</tr><td class=\"paddingRow\" >&nbsp;</td></tr>");
    
    // loop through rfc822 fields and add header rows to table...
    for(int fidx=0;fidx<fields.length;fidx++)
    {
      // Stays null when the header is absent or attachments are excluded, and a null value drops
      // the whole row.
      String headerValue = null;
      if (MessageConstants.headerNames[fidx].equals("Attachments")) {
        if (includeAttachments && messageSource.hasAttachments()) {
          // Names from getAttachments(true) are joined by "; ", so two files give "a.pdf; b.txt".
          DocumentItem[] attachments = messageSource.getAttachments(true);
          StringBuffer list = new StringBuffer();
          for(int aidx=0;aidx<attachments.length;aidx++) {
            if (aidx>0) list.append("; ");
            list.append(attachments[aidx].filename);
          }
          headerValue = list.toString();
        }
      } else {
        headerValue = messageSource.getHeader(MessageConstants.headerNames[fidx]);
        // Runs only when LOCALIZE_DATES is enabled; otherwise the raw header text is shown.
        if (MessageConstants.headerNames[fidx].equals("DATE") && DocumentParameters.isEnabled(logName, DocumentParameters.LOCALIZE_DATES)) {
          try {
            SimpleDateFormat[] fmtRfc822 = { 
                new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss z",Locale.ENGLISH),
                new SimpleDateFormat("EEE, dd MMM yy HH:mm z",Locale.ENGLISH),
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",Locale.ENGLISH),
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm z",Locale.ENGLISH),
                new SimpleDateFormat("dd MMM yy HH:mm z",Locale.ENGLISH),
                new SimpleDateFormat("dd MMM yy HH:mm:ss z",Locale.ENGLISH),
                new SimpleDateFormat("dd MMM yyyy HH:mm z",Locale.ENGLISH),
                new SimpleDateFormat("dd MMM yyyy HH:mm:ss z",Locale.ENGLISH)
            };
            // With numFormats at 1 the loop bound is 8 and i % 8 equals i, so each pattern is
            // tried once in array order. The parsedDate==null condition stops the loop at the
            // first pattern that parses.
            int numFormats = 1;
            int i=0;
            Date parsedDate = null;
            for(i=0;parsedDate==null && i<(numFormats * fmtRfc822.length);i++) {
              try {
                parsedDate = fmtRfc822[i % fmtRfc822.length].parse(headerValue);
              } catch (ParseException e) {
                parsedDate = null;
              }
            }
            
            // No pattern matched, so the ParseException goes to the catch below, which leaves
            // headerValue as the raw header.
            if (parsedDate == null) {
              throw new ParseException("Date does not seem to confirm to rfc822",0);
            }
            Locale locale = GeneralUtil.parseLocale(logName);
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Source date: " + headerValue);
            // Uses a short date plus a medium time for the configured locale, and prefixing "EEE "
            // to its localized pattern puts the weekday name in front. The cast is guarded because
            // getDateTimeInstance is only declared to return a DateFormat.
            DateFormat fmt = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM,locale);
            if (fmt instanceof SimpleDateFormat) {
              SimpleDateFormat dfmt = (SimpleDateFormat)fmt;
              dfmt.applyLocalizedPattern("EEE "+ dfmt.toLocalizedPattern());
            }
            // headerValue is replaced only after format succeeds, so a failure anywhere in this
            // block leaves the original text in place.
            headerValue = fmt.format(parsedDate);
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Locale date (" + locale + "): " + headerValue);
          } catch (ParseException e1) {
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Unable to parse email date " + headerValue);
          } catch (Exception e2) {
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Unable to localize email date " + headerValue);
          }
        }
      }
      
      if (headerValue != null)
      {
        // The value goes through GeneralUtil.encodeValue before it enters the data cell; the title
        // text is inserted as Messages returns it.
        headerValue = GeneralUtil.encodeValue(headerValue);
        headerTable.append("<tr><td valign=\"top\" class=\"messageHeaderTitle\">")
           .append(Messages.getMessage(MessageConstants.headerResourceIds[fidx], messageSource.getLocale()))
           .append("</td><td class=\"messageHeaderData\" >").append(headerValue).append("</td></tr>");
      }
    }
    
    // pad out bottom of table with empty line(s)...
    headerTable.append("</tr><td class=\"paddingRow\" >&nbsp;</tr><td class=\"paddingRow\" >&nbsp;</td></tr>");
    
    headerTable.append("</table><p></p>");
    
    return headerTable.toString();
  }
  
}
