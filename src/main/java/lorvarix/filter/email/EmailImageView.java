package lorvarix.filter.email;

import java.net.URL;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import ji.net.jifile.FileStreamHandler;
import lorvarix.filter.email.pageable.CustomImageView;

import valritor.logging.jiLogManager;

/**
 * View of an image in an HTML email object, which resolves cid: and file:
 * references against the message attachments before the image is loaded.
 */
public class EmailImageView extends CustomImageView
{
  private MessageSource message;
  private boolean loadExternal;
  String logName;
  
  public EmailImageView(Element element,MessageSource message,boolean b_loadExternal,String logName)
  {
    super(element,logName);
    this.message = message;
    this.loadExternal = b_loadExternal;
    this.logName = logName;
    setLoadsSynchronously(true);
  }

  /**
   * Overridden to check whether the reference url needs to be resolved.
   * @return modified url
   */
  @Override
  public URL getImageURL()
  {
    URL rc = null;
    String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    String id = (String) getElement().getAttributes().getAttribute(HTML.Attribute.ID);
    // With no SRC attribute, takes everything after the first "src=" in any attribute's string
    // form. For example, "x src=a.png" gives "a.png".
    if (src==null) {
      AttributeSet attrs = getElement().getAttributes();
      Enumeration names = attrs.getAttributeNames();
      Object idAttr = null;
      String values = null;
      int idx = -1;
      while(names.hasMoreElements()) {
        idAttr = names.nextElement();
        values = attrs.getAttribute(idAttr).toString();
        idx = values.indexOf("src=");
        // Requires at least one character after "src=".
        if (idx != -1 && idx+4 < values.length()) {
          src = values.substring(idx+4);
          break;
        }
      }
    }
    String url = null;
    if (src == null) {
      rc = null;
    } else {
      // check if this is really a cid: reference
      // resolve against message attachments if so ...
      url = null;
      try {
        // Without a message source, the raw src is used unchanged; a remote one is left to the
        // loadExternal check below.
        url = (message==null?(src.startsWith("http")?null:src):message.resolveCid(src));
      } catch (Exception x) { // after cid link resolution
        if (jiLogManager.isTrace(5)) {
          jiLogManager.logTraceStackTrace(logName, x);
        } else {
          jiLogManager.logText(logName, x.getMessage());
        }
      }
      // The "http" prefix also matches "https".
      if (url==null && loadExternal && src.startsWith("http")) {
        URL baseURL = ((HTMLDocument) getDocument()).getBase();
        try {
          rc = UrlResolver.resolveUrl(baseURL, src,logName);
          if (jiLogManager.isTrace(30)) {
            jiLogManager.logTraceText(logName, "External image:  " + rc.toExternalForm());
          }
        } catch (Exception x) { // after url resolution
          if (jiLogManager.isTrace(5)) {
            jiLogManager.logTraceStackTrace(logName, x);
          } else {
            jiLogManager.logText(logName, x.getMessage());
          }
          rc = null;
        }
      } else {
        try
        {
          // A null resolved link gives no image. A relative link resolves against the document's
          // base; without one, or against a local file, it is read through a FileHandle.
          URL base = ((HTMLDocument) getDocument()).getBase();
          rc = (url==null ? null : new URL(base,url,base == null || "file".equals(base.getProtocol()) ? new FileStreamHandler(logName) : null)); // any cid: reference should now by transformed
        }
        catch (Exception x) // after cid link resolution
        {
          jiLogManager.logTraceStackTrace(logName,x);
          rc = null;
        }
      }
    }

    return rc;
  }

}
