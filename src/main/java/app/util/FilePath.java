package app.util;

import java.io.File;
import java.net.URL;
import java.util.Locale;

/**
 * Specialise PathBase for use with the file system.
 * @see java.io.File
 */
public final class FilePath extends PathBase {

	
	/**
	 * Convert a file URL to a local path, leaving out the extension if requested.
	 * @param url String
	 * @param retainExt boolean, false strips the extension.
	 * @return String
	 */
	public static final String toFilePath(String url, boolean retainExt) {
		
		// convert url to path
		String converted = urlToPath(url);
		if(!retainExt) {
			converted = stripExtension(converted);
		}
		
		return converted;
	}
	
	
	/*
	 * Make this conversion platform neutral.
	 */
	public static final String urlToPath(String url) {
		
		// decode %xx escapes
		String decoded = urlDecode(url);
		// Only a '|' followed by a slash is replaced, which covers drive letters such as "C|/".
		String noPipes = valritor.util.StringUtil2.replace(decoded, "|/", ":/");
		noPipes = valritor.util.StringUtil2.replace(noPipes, "|\\", ":\\");
		String converted = noPipes;
		// A fixed locale keeps case folding of "file:" independent of the default locale.
		String lowerHeader = converted.toLowerCase(Locale.ENGLISH);
		
		// clean up to local file path
		if(lowerHeader.startsWith("file:")) {
			try {
				URL urlObj = new URL(converted);
				String path = urlObj.getPath();
				String host = urlObj.getHost();
				
				if(valritor.util.StringUtil.isEmpty(host)) {
					converted = (path.length() > 2 && path.charAt(2) == ':') ? path.substring(1) : path;
				} else {
					converted = "//"+host + path;
				}
			}
			catch(Exception ex) {
				// If URL parsing fails, the first 6 chars ("file:/") are cut instead.
				converted = converted.substring(6);
			}
		}
		
		return converted;
	}
	
	/*
	 * Strips the extension, so for "c:/some/file-with-content.txt" returns the String "c:/some/file-with-content".
	 */
	private static String stripExtension(String path) {
		
		// "c:/a/b.txt" gives "c:/a/b". A trailing dot with nothing after it, or a name with no dot
		// before the separator, leaves the path unchanged.
		String truncatedPath = null;
		String result = path;
		int pos = path.length()-1;
		
		while(pos >= 0 && path.charAt(pos) != File.separatorChar && path.charAt(pos) != '/') {
			if (path.charAt(pos) != '.') { // record rightmost . before first /
				if (truncatedPath == null) {
					truncatedPath = new Character(path.charAt(pos)).toString();
				}
				else {
					truncatedPath = path.charAt(pos) + truncatedPath;
				}
				pos--;
			}
			else {
				if (truncatedPath != null) {
					result = path.substring(0, pos);
				}
				break;
			}
		}
		
		return result;
	}	

	
	/**
	 * Get the file base name part of the URL where file delimiters (forward or backslash) are accepted.
	 * @param uri String
	 * @return String file base name
	 */
	public static final String fileName(String uri) {
		
		// Returns the characters after the last '/', '\', '?' or separator. A path ending in one
		// of these gives "".
		if(uri==null) { return null; }
		
		String file = null;
		String decoded = urlDecode(uri);
		String temp = decoded;
		String name = "";
		String sep = getSeparator();

		int i = temp.length()-1;

		// iterate backwards accepting characters until find a '/'
		while(i>=0 && 
				temp.charAt(i)!='/' && 
				temp.charAt(i)!='\\' && 
				temp.charAt(i)!='?' && 
				temp.charAt(i) != sep.charAt(0)
			) {

			name = temp.charAt(i)+name;
			i--;
		}

		// the characters after the last delimiter
		file = name;

		return file;
	}
}
