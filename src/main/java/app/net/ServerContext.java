package app.net;

import java.io.InputStream;
import java.io.OutputStream;

import ji.fileio.FileHandle;
import ji.net.multipart.Headers;
import ji.net.multipart.Part;

/**
 * The request a server reply belongs to, as the reply's readers see it: they pass on the
 * server's feedback lines (status, completion, data) and store the reply's parts.
 */
public interface ServerContext
{
   public boolean isRequestCancelled();

   public boolean isLogging();

   public void log(String message);

   /**
    * @param status the request's new state: 6 done, 7 failed, 9 cancelled, 10 failed for good, 12
    * waiting for input
    * @param showIt false when this is the request's last state
    */
   public void setStatus(int status, String text, int progress, boolean showIt, boolean wait);

   public void fireFeedback(int status, int progress, String text);

   /**
    * The server asks for the value named by the label.
    */
   public void setInputRequest(String label);

   public void handleData(String key, String value);

   /**
    * The content type of the last part stored.
    */
   public String getLastContentType();

   /**
    * Makes the file a part's data is stored in.
    */
   public FileHandle createStream(String partName, Headers headers) throws Exception;

   public OutputStream wrapOutput(FileHandle file);

   public void finishOutput(OutputStream out);

   /**
    * The length of the last part stored, or -1.
    */
   public long getLength();

   public boolean isGzipped();

   public boolean isEncrypted();

   /**
    * Stores length bytes of a part's data, read from the stream.
    */
   public void copyPartData(Part part, long length, InputStream in);
}
