package ji.streamer.servlet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import app.net.NetException;
import app.util.Environment;
import ji.config.ServerConfig;
import ji.server.util.ConfigException;
import ji.streamer.splitter.Splitter;
import ji.streamer.splitter.SplitterException;

/**
 * A streaming-server servlet that serves requests about one viewed document. Every request needs
 * the streaming licence; a subclass answers it in processRequest.
 * <p>
 * Init parameters: configLocation and configDir (the server settings), maxSplitters (documents
 * split at once, 5 by default) and outputDirectory (files made for clients; the container's temp
 * folder by default).
 */
public abstract class ViewerServlet extends StreamerServlet
{
   private static final long serialVersionUID = 1L;

   protected transient ServerConfig serverConfig;
   private int mode;
   private transient Semaphore splitters;
   private transient Map acquired = new HashMap();
   private File outputDirectory;

   /**
    * The name of the licensed service, for messages.
    */
   protected abstract String getServerLicenseName();

   protected abstract void processRequest(HttpServletRequest request, HttpServletResponse response, ViewerContext context)
      throws NetException, ServletException, SplitterException, IOException;

   @Override
   public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
      try
      {
         if (!initSubParameters(config))
            throw new UnavailableException(getServerLicenseName() + ": no server configuration");
      }
      catch (ConfigException e)
      {
         throw new UnavailableException(getServerLicenseName() + ": " + e.getMessage());
      }
   }

   /**
    * Reads the init parameters. The server settings stay null without a configLocation.
    *
    * @return true when the servlet can serve requests
    * @throws ConfigException when the settings cannot be read
    */
   public boolean initSubParameters(ServletConfig config) throws ConfigException, ServletException
   {
      String location = config.getInitParameter("configLocation");
      if (location != null)
      {
         try
         {
            serverConfig = ServerConfig.getInstance(location, config.getInitParameter("configDir"));
         }
         catch (IOException e)
         {
            throw new ConfigException(e.getMessage());
         }
      }

      int max = 5;
      try
      {
         max = Integer.parseInt(config.getInitParameter("maxSplitters"));
      }
      catch (NumberFormatException e)
      {
         // A missing or bad value keeps the default.
      }
      splitters = new Semaphore(Math.max(1, max), true);

      String output = config.getInitParameter("outputDirectory");
      if (output != null)
         outputDirectory = new File(output);
      else if (config.getServletContext().getAttribute("javax.servlet.context.tempdir") instanceof File)
         outputDirectory = (File) config.getServletContext().getAttribute("javax.servlet.context.tempdir");
      else
         outputDirectory = new File(System.getProperty("java.io.tmpdir"));
      outputDirectory.mkdirs();
      return true;
   }

   /**
    * The output mode of requests that name none.
    */
   protected void setMode(int mode)
   {
      this.mode = mode;
   }

   public File getOutputDirectory()
   {
      return outputDirectory;
   }

   @Override
   protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      if (!Environment.isStreamingAllowed(getServletName()))
      {
         response.sendError(HttpServletResponse.SC_FORBIDDEN, getServerLicenseName() + " is not licensed");
         return;
      }
      try
      {
         processRequest(request, response, new ViewerContext(request, mode, serverConfig));
      }
      catch (NetException | SplitterException e)
      {
         log(getServerLicenseName() + ": " + e.getMessage(), e);
         if (!response.isCommitted())
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
      }
   }

   /**
    * Answers a request that comes without a live session.
    *
    * @param report send an error reply for it
    * @return true when the request has been answered and needs no more work
    */
   protected boolean handleSessionErrors(HttpServletRequest request, HttpServletResponse response, ViewerContext context,
         boolean report) throws IOException
   {
      if (request.getSession(false) != null)
         return false;
      if (report)
         response.sendError(HttpServletResponse.SC_FORBIDDEN, "No viewer session");
      return true;
   }

   /**
    * The session's viewer state for the request's document, made on first use with the request's
    * parameters as its view options; null without a session or a document id.
    */
   protected DocumentViewer getDocumentViewer(ViewerContext context)
   {
      HttpSession session = context.getRequest().getSession(false);
      String documentId = context.getDocumentId();
      if (session == null || documentId == null)
         return null;

      synchronized (session)
      {
         DocumentViewer viewer = (DocumentViewer) session.getAttribute("viewer_" + documentId);
         if (viewer == null)
         {
            Map options = new HashMap();
            for (Object name : context.getRequest().getParameterMap().keySet())
               options.put(name, context.getRequest().getParameter((String) name));
            viewer = new DocumentViewer(session.getId(), sessionCache.getSession(session.getId()), options);
            session.setAttribute("viewer_" + documentId, viewer);
         }
         return viewer;
      }
   }

   /**
    * Waits until fewer than maxSplitters splitters are at work, then lets this one work.
    */
   public Splitter acquireSplitter(Splitter splitter) throws InterruptedException
   {
      splitters.acquire();
      synchronized (acquired)
      {
         acquired.put(splitter, splitter);
      }
      return splitter;
   }

   /**
    * Frees the place of a splitter that acquireSplitter let work; others are ignored.
    */
   public void releaseSplitter(Splitter splitter)
   {
      synchronized (acquired)
      {
         if (splitter == null || acquired.remove(splitter) == null)
            return;
      }
      splitters.release();
   }
}
