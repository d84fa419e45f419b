/*
 * Sends a multipart request to a URL and passes a successful response to the attached handler.
 * send opens an uncached connection and sets its request headers. It connects with a timeout set
 * on the connection through reflection, or else through a helper thread that waits at most limit
 * milliseconds. It then writes the body with writeTo. A successful response stream is dumped to a
 * file when ready is set and then read by closeHandler, in which case send returns null; a failed
 * response becomes an error message node.
 */
package ji.net.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import app.awt.LoggingThread;
import app.http.HttpMessage;
import app.http.HttpResponse;
import ji.fileio.StreamDumper;
import ji.logging.jiLogger;
import app.net.HttpRequestUtil;
import ji.parser.xml.tag.jiMessageNode;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

public class UrlRequest extends MultipartFormWriter 
{
	public UrlRequest(String name, URL url, File file, 
		jiLogger logger, OperationRequest request)
	{
		super(name, url, file, logger, request);
	}
	
	public jiMessageNode send() throws MalformedURLException, Exception
	{
		URLConnection urlc = null;
		InputStream in = null;
		HttpMessage httpResponse = null;
		
		String err = null;
		jiMessageNode erc = null;
		
		urlc = GeneralUtil.openUrlNoCache(url, false, this.partName);
		this.configureConnection(urlc);
					
		// Fixed at false here, so setRequestHeaders is never asked for gzip by this method.
		boolean gzip = false;
		
		// sets gzip encoding header if necessary
		HttpRequestUtil.setRequestHeaders(urlc, gzip, null, this.partName);
	
		// apply the configured request headers to the connection
		this.headers.applyTo(urlc);		

		if (!this.applyConnectTimeout(urlc))
		{
			// timeouts not supported, use manual timeout if limit is > 0
			this.connectWithTimeout(urlc);
		}
		else
		{
			// timeout set on the connection itself
			urlc.connect();
		}
		// output params to URL
		this.writeTo(urlc.getOutputStream());			
		
		httpResponse = new HttpResponse(urlc);
		if (httpResponse.isOk())
		{
			// process input
			in = urlc.getInputStream();
			try 
			{
				if (this.ready)
					in = StreamDumper.dumpToFile(in, this.partName);
				// The response headers are handed over before readRequest so the handler can parse
				// the body with them.
				if (this.closeHandler != null)
				{
					this.closeHandler.setHeaders(httpResponse);
					this.closeHandler.readRequest(in);
				}
			}
			catch (IllegalArgumentException e)
			{
				// An IllegalArgumentException from reading is only logged, so send still returns
				// null as on success; other exceptions propagate once the finally block has closed
				// the stream.
				this.logger.log(e.getMessage());
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (Exception e) 
				{
					jiLogManager.handleException(this.partName, e);
				}
			}																	
		}
		else 
		{
			httpResponse.getErrorCode();
			err = httpResponse.getErrorMessage();
			
			if (httpResponse.isError())
				this.logger.log(httpResponse.getStatusLine() + ":  " + this.url);
		
			if (err != null)
				erc = new jiMessageNode(1768, new String[] { err });
			// The server's error message is preferred; the status text is used only when there is
			// none.
			if (erc == null)
			{
				erc = new jiMessageNode(1768, new String[] { httpResponse.getStatusText() });
			}		
		}		
			
		return erc;				
	}
		
	protected boolean applyConnectTimeout(URLConnection urlc)
	{
		boolean detectedTimeoutSupport = false;
		// The public setter is looked up on URLConnection, since the connection's own class lies in
		// a package closed to callers. Any failure leaves false, and the caller then
		// uses connectWithTimeout.
		String jre14PlusConnect = "setConnectTimeout";
		// Without an HttpURLConnection or with limit at 0 this returns false; connectWithTimeout
		// then sees limit <= 0 and connects directly, with no timeout.
		if (urlc instanceof HttpURLConnection && this.limit > 0)
		{
			try
			{
				Method connectTimeoutMethod = URLConnection.class.getMethod(jre14PlusConnect, new Class[] { Integer.TYPE });
				connectTimeoutMethod.invoke(urlc, new Object[] { new Integer(this.limit) });
				detectedTimeoutSupport = true;
			}
			catch (SecurityException ex)
			{
				if (jiLogManager.isTrace())
					jiLogManager.logText(this.partName, "Security exception for setConnectionTimeout on HttpUrlConnection");
			}
			catch (NoSuchMethodException ex)
			{
				if (jiLogManager.isTrace())
					jiLogManager.logText(this.partName, "Connection timeout setting not available");
			}
			catch (Exception ex)
			{
				if (jiLogManager.isTrace(5))
					jiLogManager.handleException(this.partName, ex);
			}
		}
		
		return detectedTimeoutSupport;
	}
	
	private void connectWithTimeout(final URLConnection conn) throws Exception
	{
		if (this.limit > 0)
		{			
			// A one-element array lets the anonymous Runnable set a flag that this method reads
			// after join.
			final boolean[] cc = new boolean[] { false };
			LoggingThread connectThread = new LoggingThread(this.partName,
				new Runnable()
				{
					public void run()
					{
						try
						{
							conn.connect();
							cc[0] = true;
						}
						catch (IOException e)
						{
							jiLogManager.handleException(UrlRequest.this.partName, e);
						}
					}
				}
				);
			
			// A daemon thread keeps a hung connect from holding the JVM open after the timeout is
			// reported.
			connectThread.setDaemon(true);
			connectThread.start();
			try
			{
				// With limit 5000, an unfinished or failed connect leaves cc[0] false after at
				// most 5 s, and the exception below is thrown.
				connectThread.join(this.limit);
			}
			catch (InterruptedException e) { }
			
			if (!cc[0])
				throw new Exception("Failed to connect to server within " + this.limit + "ms");
		}
		else
		{
			conn.connect();
		}			
	}			
}
