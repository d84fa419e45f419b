package app.util;

/**
 * Static path and URL string helpers; the constructor is protected so only subclasses create
 * instances.
 */
public class PathBase {
	
	
	/** The OS's file separator: '/' on Unix, '\' on Windows. */
	public static String separator = null;
	
	
	protected PathBase() {
		super();
	}

	
	/**
	 * Caches file.separator on first use. A backslash is returned as '/', so callers get "/" on
	 * Windows too.
	 */
	public static final String getSeparator() {
		
		try {
			if(separator==null) {
				separator = System.getProperty("file.separator");
			}
		}
		catch(Exception e) {
			// A failure to read the property, such as a SecurityException, falls back to "/".
			separator = "/";
		}
		
		return valritor.util.StringUtil2.replace(separator, "\\", "/");
	}
	
	
	/**
	 * Convert a file url into a local path string.
	 * @param url protocol-style file url.
	 * @param handleHost if true, be sure to remove 'localhost' from urls like file://localhost/etc/file.txt.
	 * @return String (null if nothing was converted).
	 */
	public static final String fromFileUrl(String url, boolean handleHost) {
		
		String sep = getSeparator();
		String path = url;
		boolean convert = false;
		
		// Returns null unless "file:" or a localhost prefix was found; toLocalPath then falls back
		// to the input.
		int pos = url.indexOf("file:");
		if(pos>=0) {
			try {
				
				char[] c = url.toCharArray();
				pos+=5;
				for(int i=pos;i<c.length;i++) {
					if(c[i]=='/' && PlatformInfo.isWindows()) {
						pos++;
					}
					else {
						break;
					}
				}
				
				path = path.substring(pos,path.length());
				convert = true;
			}
			catch(Exception ex) {
				// send back 'url'
			}
		}
		
		if(handleHost) {
			
			// handle 'localhost/'
			int hostPos = path.indexOf("localhost/");
			if(hostPos>=0) {
				try {
					// "localhost/" is 10 characters; the second check also uses 10 because the
					// separator is one character.
					path = path.substring(hostPos+10,path.length());
					convert = true;
				}
				catch(Exception ex) {
					// send back 'path'
				}
			}
			
			// handle 'localhost' followed by the separator
			hostPos = path.indexOf("localhost"+sep);
			if(hostPos>=0) {
				try {
					path = path.substring(hostPos+10,path.length());
					convert = true;
				}
				catch(Exception ex) {
					// send back 'path'
				}
			}
		}
		
		if(convert) {
			// '|' stands in for the drive colon, as in "C|/dir".
			if(path.indexOf("|")>=0) {
				
				try {
					char[] c = path.toCharArray();
					String temp = "";
					for(int i=0;i<path.length();i++) {
						if(c[i]=='|') {
							temp+=":";
						}
						else {
							temp+=c[i];
						}
					}
					path = temp;
				}
				catch(Exception ex) {
					// send back path
				}
			}
			
			// One leading slash or backslash is removed, so "/C:/dir" gives "C:/dir". Paths
			// starting with two backslashes are kept.
			if(!path.startsWith("\\\\") && 
				(path.startsWith("/") || path.startsWith("\\") 
					|| path.startsWith(sep) && PlatformInfo.isWindows())) {
					
				path = path.substring(1,path.length());
			}
		}
		
		if(convert) {
			return path;
		}
		else {
			return null;
		}
	}
	

	/**
	 * Convert a file url into a local path string.
	 * @param url protocol-style file url.
	 * @param handleHost if true, be sure to remove 'localhost' from urls like file://localhost/etc/file.txt.
	 * @return String
	 */
	public static final String toLocalPath(String url, boolean handleHost) {
		
		String conv = fromFileUrl(url, handleHost);
		if(conv==null) {
			return url;
		}
		else {
			return conv;
		}
	}
	
	
	/**
	 * Get the last file segment of a URL (lenient, forward or backslash delimited).
	 * @param url String
	 * @return String file base name with decoded chars (no path)
	 */
	public static final String baseName(String url, String ext) {
		return baseName(url, true, ext);
	}


	/**
	 * Return a string with the parent directory based on the path passed in.
	 * 
	 * <pre>
	 * Examples:
	 * - testUrl = "http://server/dir1/dir2/dir3" ==> returns "http://server/dir1/dir2/"
	 * - testUrl = "http://server/dir1/dir2/file.ext" ==> returns "http://server/dir1/dir2/"
	 * - testUrl = "/dir1/dir2/file.ext" ==> returns "/dir1/dir2/"
	 * </pre>
	 */
	public static final String parentDirectory(String path, String ext) {
		return parentDirectory(path, true, ext);
	}


	/**
	 * Return a string with the parent directory based on the path passed in.
	 * 
	 * <pre>
	 * Examples:
	 * - testUrl = "http://server/dir1/dir2/dir3" ==> returns "http://server/dir1/dir2/"
	 * - testUrl = "http://server/dir1/dir2/file.ext" ==> returns "http://server/dir1/dir2/"
	 * - testUrl = "/dir1/dir2/file.ext" ==> returns "/dir1/dir2/"
	 * </pre>
	 */
	public static final String parentDirectory(String path, boolean decode, String ext) {
		
		String decoded = path;
		if(decode) decoded = urlDecode(path);
		
		String parent = "";
		// Returns everything up to and including the last '/', '\' or separator, e.g.
		// "/dir1/file.ext" gives "/dir1/". A delimiter only at index 0 gives "".
		char ps = getSeparator().charAt(0);
		
		
		// strip any possible path.xxx from the end
		int pos = decoded.length()-1;
		while(pos>=0 && decoded.charAt(pos)!='/' && 
						decoded.charAt(pos)!='\\' &&
						decoded.charAt(pos) != ps) 
		{
			// walk backwards until a '/' is hit
			pos--;
		}
		
		if(pos>0) {
			parent = decoded.substring(0,pos+1);
		}
		
		return parent;
	}


	//----------------------------------------------------------------
	//	U T I L I T I E S					

	protected static final String urlDecode(String text) {
		
		// Each %XX becomes one char, so a multi-byte UTF-8 sequence becomes several chars. Null
		// input gives "".
		char[] tempText = "".toCharArray();
		char[] upperText;
		String newText = "";

		try {
			
			if(text != null) {
				tempText = text.toCharArray();
				// upper-case copy for reading the hex digits
				upperText = text.toUpperCase().toCharArray();

				for(int i=0;i<tempText.length;i++) {
					
					// is this a '%' character
					if(tempText[i] == 37) {

						// Read from the upper-case copy so that lowercase hex digits work as well.
						int p1 = (upperText[++i]&0xFF) - 48;
						int p2 = (upperText[++i]&0xFF) - 48;

						// decode any hex chars
						if(p1 > 9) p1 = p1-7;
						// Letters sit 7 above '9' in ASCII: 'F' is 70-48-7 = 15, so "%2F" gives
						// 2*16+15 = 47, which is '/'.
						if(p2 > 9) p2 = p2-7;

						int t = p2 + (p1*16);
						tempText[i] = (char)t;

						newText+=tempText[i];	
					}
					else {
						newText+=tempText[i];
					}
				}
			}
		}
		catch(Exception ex) {
		}

		// A '%' with fewer than two chars after it throws inside the loop. The exception is
		// swallowed and the text decoded so far is returned.
		return newText;
	}


	/**
	 * Get the last file segment of a URL (lenient, forward or backslash delimited).
	 * The url is always decoded first.
	 * @param url String
	 * @param decode true returns the name as found, false drops its last character when there is an extension
	 * @return String file base name with decoded chars
	 */
	public static final String baseName(String url, boolean decode, String ext) {

		// Without an extension, name is the text after the last separator.
		String lastSegment = urlDecode(url);
		String name = lastSegment;
		char ps = getSeparator().charAt(0);
		
		String fext = ServerJars.getFileExtension(lastSegment);
		boolean three = !valritor.util.StringUtil.isEmpty(fext);
		if(three) {
			name = "";
			int startIndex = lastSegment.length() - 1 - fext.length();
			
			if (startIndex >= 0) {
				for (int j=startIndex; j >= 0; j--) {
					char ch = lastSegment.charAt(j);
					// check for local and windows separators
					if(ch == '/' || ch == '\\' || ch == ps) { 
						break;
					}
					name = ch + name;
				}
			}
		}
		else {
			int cut = Math.max(Math.max(lastSegment.lastIndexOf('/'), lastSegment.lastIndexOf('\\')), lastSegment.lastIndexOf(ps));
			name = lastSegment.substring(cut+1);
		}

		if(decode) {
			return name;
		}
		else if(!valritor.util.StringUtil.isEmpty(name)) {
			if(!valritor.util.StringUtil.isEmpty(fext)) {
				return name.substring(0,name.length()-1);
			}
			else {
				return name;
			}
		}
		else {
			return lastSegment;
		}
	}

}
