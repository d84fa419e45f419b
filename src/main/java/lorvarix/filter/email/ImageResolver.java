/*
 * Maps an image reference from an HTML email to a local copy of a matching attachment. configure
 * must run before resolveUrl, because it sets the message and the Connection2 used to fetch the
 * file. resolveUrl reduces the reference to a bare name and matches it against the attachments. It
 * then fetches the match and returns a file: or jifile: URL, or null when nothing matches or any
 * exception is thrown.
 */
package lorvarix.filter.email;

import java.net.URLDecoder;

import app.document.DocumentItem;
import app.document.DocumentParameters;
import app.net.Connection2;

import valritor.logging.jiLogManager;

/**
 * Resolves image references in a message to local copies of its attachments.
 */
public class ImageResolver
{
  private MessageSource message;
  private Object owner;
  private String logName;
  private Connection2 urlHandler;

  /**
   * Configure the image resolver.
   */
  public void configure(MessageSource mesgSrc,Object owner,String logname)
  {
    message = mesgSrc;
    this.owner = owner;
    this.logName = logname;
    urlHandler = new Connection2(logname);
  }
  
  public String resolveUrl(String inStr)
  {
    String rc = null;

    try {
      if (inStr != null)
      {
        boolean b_matched = false;
        DocumentItem[] attachments = message.getAttachments(false);
        DocumentItem attachment = null;
        if (inStr.startsWith("cid:")&&inStr.length()>4) {
          inStr=inStr.substring(4);
        } else if (inStr.startsWith("file:")) {
          int idx = inStr.lastIndexOf('/');
          if (idx != -1) {
            if (idx + 1 < inStr.length()) {
              inStr = URLDecoder.decode(inStr.substring(inStr.lastIndexOf('/') + 1), "UTF-8");
            }
          }
        }
       if (attachments != null)
         for (int j=0; j<attachments.length; j++)
         {
            if (inStr.equals(attachments[j].internalId) || inStr.equals(attachments[j].filename))
            {
               b_matched = true;
               attachment = attachments[j];
               // The first attachment whose internalId or filename equals the name wins. If that
               // attachment has no revision, it gets the negative of its index, so index 3 gets
               // -3.
               if( attachment.isRevisionUnset() )
                  attachment.setRevision( -j );

               break;
            }
         }
         
         if (b_matched)
          {
            urlHandler.fetch(logName,attachment,null,message,true);
            if (DocumentParameters.isEnabled(logName, DocumentParameters.USE_FILE_URLS)) {
              rc = attachment.localFilename;
              if (rc.startsWith("/")) {
                rc = "file://" + rc;
              } else {
                rc = "file:///" + rc;
              }
            } else {
              rc = "jifile:///"+attachment.localFilename;
            }
         }
        
      }
    } catch(Exception e) {
      jiLogManager.logTraceStackTrace(logName, e);
    }

    
    return rc;
  }

}
