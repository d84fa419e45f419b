package valritor.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import valritor.logging.jiLogManager;

/**
 * Turns an applet archive list into URLs.
 */
public abstract class ArchiveUrls{

	/**
	 * Options of parse; no option beyond the default is defined.
	 */
	public static final int DEFAULT_OPTIONS = 0;

	/**
	 * Splits a comma separated archive list, trims each entry, skips empty ones and resolves the
	 * rest against base, so "a.jar, lib/b.jar" under http://h/app/ gives http://h/app/a.jar and
	 * http://h/app/lib/b.jar. An entry that does not form a URL is logged and skipped. A null
	 * list gives an empty array.
	 */
	public static final URL[] parse(URL base, String archive, int options, String logName){
		ArrayList<URL> urls = new ArrayList<URL>();
		if(archive != null){
			StringTokenizer st = new StringTokenizer(archive, ",");
			while(st.hasMoreTokens()){
				String entry = st.nextToken().trim();
				if(entry.length() > 0){
					try{
						urls.add(new URL(base, entry));
					}catch(MalformedURLException exp){
						jiLogManager.handleException(logName, exp);
					}
				}
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}
}
