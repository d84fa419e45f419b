package lorvarix.filter.email;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import valritor.logging.jiLogManager;

/**
 This class is responsible for resolving requested url's.  It will not throw
 an exception in the event that the url is not valid, instead it will return
 a null URL.
 */
public class UrlResolver {

   /**
    Resolve the url.
    @param baseUrl The base URL to use for resolving relative url's
    @param urlSpec The url spec that needs to be resolved
    @param sourceName The name of the handle to display in trace.
    @return The resolved url, or null on error.
    */
   public static URL resolveUrl(URL baseUrl, String urlSpec, String sourceName) {
      URL retval = null;

      // MalformedURLException is a subclass of IOException, so its catch must come before the
      // IOException one.
      try {
         // A relative urlSpec is resolved against baseUrl. With a null baseUrl the spec must be
         // absolute.
         retval = new URL(baseUrl, urlSpec);
      } catch (MalformedURLException e) {
         // At trace level 5 the stack trace replaces the short message. For other exceptions the
         // message is always logged and the trace is added.
         if (jiLogManager.isTrace(5)) {
            // At trace level 5, record the exception
            jiLogManager.logTraceStackTrace(sourceName, e);
         } else {
            jiLogManager.logText(sourceName, "invalid url: " + urlSpec);
         }
      } catch (IOException ioe) {
         if (jiLogManager.isTrace(5)) {
            // At trace level 5, record the exception
            jiLogManager.logTraceStackTrace(sourceName, ioe);
         } else {
            jiLogManager.logText(sourceName, "IO Error: " + urlSpec);
         }
      } catch (Exception e) {
         jiLogManager.logText(sourceName, "Error for " + urlSpec + ": " + e.getMessage());
         if (jiLogManager.isTrace(5)) {
            // At trace level 5, record the exception
            jiLogManager.logTraceStackTrace(sourceName, e);
         }
      }
      // Null on any failure; no exception reaches the caller.
      return retval;
   }
}
