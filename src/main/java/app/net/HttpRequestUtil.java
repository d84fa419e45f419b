package app.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import ji.net.cookie.CookieUtil;
import version.res.ResourceLoader2;
import app.util.GeneralUtil;
import app.util.MultiValueMap2;

import valritor.logging.jiLogManager;

/**
 * Static methods for initializing HttpURLConnection objects.
 */
public class HttpRequestUtil {

	/**
	 * Like every header here, this must be set before the connection connects, or URLConnection
	 * throws IllegalStateException.
	 */
	public static final void setClientVersion( URLConnection serverConn, String loggingTag ) {
        String ver = ResourceLoader2.getVersionNumber(loggingTag, GeneralUtil.initColorNames());
        if (jiLogManager.isTraceNet()) {
			jiLogManager.logText(loggingTag, "" + System.currentTimeMillis() + 
				"> Net: Setting " +
				"X-Client-Version" + ": " + ver );
		}
        serverConn.setRequestProperty("X-Client-Version", ver);
    }

	/**
	 * Many requests require the same headers.  Set them here so we
	 * don't diverge.
	 *
	 * @param	serverCnn	Connection to set headers on.
	 * @param	loggingTag	For logging.
	 */
	public static final void setXmlContentType( URLConnection serverCnn, String loggingTag ) {
		// Uncompressed text/xml body.
		setRequestHeaders( serverCnn, false, "text/xml", loggingTag );
	}

	/**
	 * Many requests require the same headers.  Set them here so we
	 * don't diverge.
	 *
	 * @param	serverCnn	Connection to set headers on.
	 * @param	gzipData		Are we zipping data?
	 * @param	contentType	The content type of the data.
	 * @param	loggingTag	For logging.
	 */
	public static final void setRequestHeaders( URLConnection serverCnn, boolean gzipData, String contentType, String loggingTag ) {
		setClientVersion(serverCnn, loggingTag);

		if (gzipData) {
			serverCnn.setRequestProperty("Content-Encoding", "gzip");
		}
		
		// A null or empty content type leaves the Content-Type header unset.
		if (!GeneralUtil.isEmpty(contentType)) {

			serverCnn.setRequestProperty("Content-Type", contentType);
		}
		
		CookieUtil.setCookies(serverCnn, loggingTag);
        CookieUtil.setCookieHeaders(serverCnn, loggingTag);
        GeneralUtil.setClientHeader(serverCnn, loggingTag);
	}

    /**
     * Utility to post parameters to an http URL.
     * 
     * @param http HttpURLConnection
     * @param params Form parameters to post.
     */
	public static final void postParams(HttpURLConnection http, MultiValueMap2 params, String loggingTag)
		throws IOException {
			
		int size = params.size();
		// One row per value, not per key, so a key with three values fills three rows.
		String[][] simpleParams = new String[params.countValues()][2];

		int index = 0;
		Iterator iter = params.keySet().iterator();
		while(iter.hasNext() && index < simpleParams.length) {
            
			String key = (String) iter.next();

			String[] value = params.getStringArray(key);
			for (int i = 0; i < value.length; i++) {
				// null values are posted as empty values
				if ( value[i] == null) {
					value[i] = "";
				}
				simpleParams[index][0] = key;
				simpleParams[index][1] = value[i];

				index++;
			}
		}
		
		writeFormBody(http, simpleParams, loggingTag);
	}
	
	/**
	 * Keys are written as given and only values are URL-encoded in UTF-8. For example, a=1 and
	 * b="x y" give "a=1&b=x+y".
	 */
	public static final void writeFormBody(HttpURLConnection http, String[][] params, String loggingTag)
	throws IOException {
		
		BufferedOutputStream os = null;
		try {
			StringBuffer postdata = new StringBuffer();
			byte[] postbytes = null;

			if (null != params) {
		        for (int i=0; i < params.length; i++) {
					postdata.append(params[i][0]).append("=").append(
							URLEncoder.encode(params[i][1], "UTF-8"));
					
					if ((i+1) != params.length) {
						postdata.append("&");
					}
				}

				// Uses the platform default charset. Encoded values are ASCII, but keys are not
				// encoded.
				postbytes = postdata.toString().getBytes();

		        http.setDoOutput(true);
		        http.setDoInput(true);
		        
		        // Params: POST method and Content-type headers.
		        http.setRequestMethod("POST");
		        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				http.setRequestProperty("Content-Length", "" + postbytes.length);
			} else {
				// With no params the method is left unchanged and an empty body is declared.
				http.setRequestProperty("Content-Length", "0");
			}

	        // All headers must be set before this call.
	        http.connect();
	
			if (null != postbytes) {
				// Write the form.
				os = new BufferedOutputStream(http.getOutputStream());
		        os.write(postbytes);
		        os.flush();
			}
		} finally {
			if (null != os) {
				// Closed here; a close failure is logged, not thrown.
				try { os.close(); } catch ( Exception e ) { jiLogManager.handleException( loggingTag, e ); }
			}
		}
	}
}
