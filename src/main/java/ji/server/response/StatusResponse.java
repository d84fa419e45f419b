package ji.server.response;

import java.io.IOException;

/**
 * The reply of a streaming server request, through which progress lines reach the client while
 * the request body is still being read.
 */
public interface StatusResponse
{
   /**
    * Marks the start of the transfer of the request data, before the first part is stored.
    */
   public void startTransfer();

   /**
    * Passes one progress line on to the client.
    */
   public void sendStatus(String message) throws IOException;
}
