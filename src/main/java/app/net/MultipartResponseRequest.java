/*
 * A BaseRequest that asks for the text/v1-multipart-response content type. When the server answers
 * with that type, the body goes to a MultipartSaver instead of the base handling. Lines arrive
 * through onMessage, are decoded according to decodeMode, and are passed to the saver.
 * saveAttachments finishes the saver, and releaseResources closes it before the base cleanup.
 * Received data values are stored in dataMap, and redactionId is also kept in its own field.
 */
package app.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import app.http.HttpMessage;
import app.util.Base64;
import app.util.QuotedPrintable;
import ji.net.multipart.MultipartSaver;
import ji.net.multipart.ProgressListener;
import ji.net.multipart.StoredContent;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

public class MultipartResponseRequest
    extends BaseRequest
    implements ProgressListener
{

    private String redactionId;

    @Override
    protected void handleResponse(HttpMessage httpMessage) throws Exception
    {
        // Any other content type is handled by BaseRequest.
        if ("text/v1-multipart-response".equals(httpMessage.getContentType()))
        {
            StoredContent sc = new StoredContent(logSource,this);
            saver = new MultipartSaver(this, httpMessage, sc, storeDir, logSource);
        }
        else
        {
            super.handleResponse(httpMessage);
        }
    }

    @Override
    public void handleData(String sKey, String sValue)
    {
        dataMap.put(sKey,sValue);
        if (sKey.equals("redactionId"))
        {
            redactionId = sValue;
        }
    }

    @Override
    public void saveAttachments(String acontentLocation) throws Exception
    {
        // Nothing is saved unless a multipart response created a saver that reports itself as
        // multipart.
        if (saver != null)
        {
            if (saver.isMultipart())
            {
                saver.finish();
            }
        }
    }

    // 0 = raw, 1 = decoded with Base64, 2 = quoted-printable
    int decodeMode = 0;

    public MultipartResponseRequest(URL url, CompletionListener cel, String logSource)
    {
        super(url, cel, logSource);
    }

    public void onDone()
    {
    }

    /**
     * Null lines are ignored. This relies on handleResponse having created the saver. Mode 0, and
     * any value other than 1 or 2, passes the line through unchanged.
     */
    public void onMessage(String s)
    {
        if (s == null)
        {
            return;
        }
        switch (decodeMode)
        {
            default:
                saver.processLine(s);
                break;
            case 1:
                // Both getBytes and the String constructor use the platform default charset.
                byte[] b = s.getBytes();
                saver.processLine(new String(Base64.decode(b, 0, b.length, -1)));
                break;
            case 2:
                try
                {
                    saver.processLine(QuotedPrintable.decode(s));
                }
                catch (IOException e)
                {
                    jiLogManager.handleException(logSource,e);
                    saver.processLine(s);
                }
                break;
        }
    }

    @Override
    public void releaseResources()
    {
        if (saver != null)
        {
            saver.close();
        }
        super.releaseResources();
    }

    @Override
    protected void configureConnection(URLConnection uRLConnection, boolean download, String cookie) throws Exception
    {
        super.configureConnection(uRLConnection, download, cookie);
        // Set after the base configuration, so this Accept value replaces any set earlier and is
        // the one sent.
        uRLConnection.setRequestProperty("Accept", "text/v1-multipart-response");
    }

}
