package ji.streamer.servlet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import app.printer.PrintSettings;
import ji.config.ServerConfig;

/**
 * What one request to a viewer servlet asks for, read from its parameters: the document (docId),
 * the viewer size (viewerWidth, viewerHeight), the paging (pageSize, -1 for none), the output mode
 * (outputMode, else the servlet's mode), and how URLs in the output are written (baseUrl,
 * resourcePath, absoluteUrls).
 */
public class ViewerContext
{
   /**
    * The server as the client addresses it.
    */
   public static class ServerInfo
   {
      private final URL baseUrl;

      public ServerInfo(URL baseUrl)
      {
         this.baseUrl = baseUrl;
      }

      public URL getBaseUrl()
      {
         return baseUrl;
      }
   }

   private final HttpServletRequest request;
   private final int mode;
   private final ServerConfig config;

   public ViewerContext(HttpServletRequest request, int mode, ServerConfig config)
   {
      // The parameters are read now: a job may ask for them after the request has ended, when the
      // container may have reused the request object for another request.
      final Map<String, String[]> parameters = new HashMap<String, String[]>(request.getParameterMap());
      this.request = new HttpServletRequestWrapper(request)
      {
         public String getParameter(String name)
         {
            String[] values = parameters.get(name);
            return (values == null || values.length == 0) ? null : values[0];
         }

         public Map<String, String[]> getParameterMap()
         {
            return Collections.unmodifiableMap(parameters);
         }

         public String[] getParameterValues(String name)
         {
            return parameters.get(name);
         }

         public Enumeration<String> getParameterNames()
         {
            return Collections.enumeration(parameters.keySet());
         }
      };
      this.mode = mode;
      this.config = config;
   }

   public HttpServletRequest getRequest()
   {
      return request;
   }

   public String getDocumentId()
   {
      return request.getParameter("docId");
   }

   public int getViewerWidth()
   {
      return intParameter("viewerWidth", 0);
   }

   public int getViewerHeight()
   {
      return intParameter("viewerHeight", 0);
   }

   public int getPageSize()
   {
      return intParameter("pageSize", -1);
   }

   public int getOutputMode()
   {
      return intParameter("outputMode", mode);
   }

   public String getResourcePath()
   {
      return request.getParameter("resourcePath");
   }

   public boolean isAbsoluteUrls()
   {
      return "true".equalsIgnoreCase(request.getParameter("absoluteUrls"));
   }

   /**
    * True when the request gives a valid base URL.
    */
   public boolean hasBaseUrl()
   {
      return getServerInfo() != null;
   }

   /**
    * The server at the request's base URL, or null when it gives none or an invalid one.
    */
   public ServerInfo getServerInfo()
   {
      String base = request.getParameter("baseUrl");
      if (base == null || base.length() == 0)
         return null;
      try
      {
         return new ServerInfo(new URL(base));
      }
      catch (MalformedURLException e)
      {
         return null;
      }
   }

   /**
    * The server settings the splitter loads documents with.
    */
   public ServerConfig getSplitterConfig()
   {
      return config;
   }

   public PrintSettings getPrintOptions()
   {
      return new PrintSettings(request);
   }

   /**
    * A missing or non-numeric parameter gives the default.
    */
   private int intParameter(String name, int defaultValue)
   {
      try
      {
         return Integer.parseInt(request.getParameter(name));
      }
      catch (NumberFormatException e)
      {
         return defaultValue;
      }
   }
}
