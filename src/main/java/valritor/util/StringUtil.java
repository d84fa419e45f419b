/*
 * Static helpers that turn loosely formatted strings into ints, booleans, colours and string
 * arrays, returning a caller-given default or zero instead of throwing. The helpers build on each
 * other: trim feeds most of them, isNumeric screens text before Integer.parseInt, and parseColor
 * relies on the name and colour tables that initColorNames fills lazily.
 */
package valritor.util;

import java.awt.Color;
import java.util.StringTokenizer;

import valritor.logging.jiLogManager;

public abstract class StringUtil{

	/**
	 * This and the next field are parallel tables filled once by initColorNames, with thirteen
	 * entries each. colorNames[i] is the lowercase name for colors[i].
	 */
	private static String[] colorNames;			// colour names
	private static Color[] colors;			// colours for names

	/**
	 * s1 stays null until the first char with code 32 or below, and from then on it holds the text
	 * without such chars, so " 12 3" gives "123" and then 123. Text with no such char is parsed as
	 * it is, and if Integer.parseInt fails a truncated double parse is tried: "3.7" gives 3 and
	 * "99999999999" saturates to 2147483647. The stripped path has no double fallback, so " 3.7"
	 * gives nvl.
	 */
	public static final int parseIntOrDefault(String s, int nvl){
		int i = nvl;
		String s1 = null;		// copy of s without whitespace
		if(s == null){
			return nvl;
		}
		if(s.length() == 0){
			return nvl;
		}
		for(int z = 0; z < s.length(); z++){
			char c = s.charAt(z);
			if(c > (char)32 || c == '-'){ // allow negative
				if(s1 != null){
					s1 += c;
				}
			}else{
				if(s1 == null){
					if(z == 0){
						s1 = "";
					}else{
						s1 = s.substring(0, z);
					}
				}
			}
		}
		if(s1 == null){
			if(!isNumeric(s)){
				return nvl;
			}
			try{
				i = Integer.parseInt(s);
			}catch(NumberFormatException exp){
				try{
					return (int)Double.parseDouble(s);
				}catch(NumberFormatException exp2){
					return nvl;
				}
			}
		}else{
			if(!isNumeric(s1)){
				return nvl;
			}
			try{
				i = Integer.parseInt(s1);
			}catch(NumberFormatException exp){
				return nvl;
			}
		}
		return i;
	}

	/**
	 * Digits, '.' and '-' may appear anywhere and any number of times, so "1-2" and "." pass, and
	 * callers still catch parse failures. Character.isDigit also accepts non-ASCII digits.
	 */
	public static final boolean isNumeric(String s){
		boolean f = true;
		if(s == null){
			return false;
		}
		if(s.length() == 0){
			return false;
		}
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(Character.isDigit(c) || c == '.' || c == '-'){ // allow negative, allow decimal point
			}else{
				f = false;
				break;
			}
		}
		return f;
	}

	/**
	* Add letter or digit tests
	*/
										public static final boolean isDigit(char c){
										// ASCII codes 48 to 57, '0' to '9'.
										return c > 47 && c< 58;
										} 

										public static final boolean isLetter(char c){
										// ASCII a to z (97 to 122) or A to Z (65 to 90).
										return c > 96 && c < 123 || c > 64 && c < 91;
										}

	/**
	 * Returns 0 for null, empty, non-numeric or out-of-range text. There is no decimal fallback,
	 * so "3.7" gives 0 here but 3 from parseIntOrDefault.
	 */
	public static final int parseIntSafe(String s){
		int i = 0;
		if(!isEmpty(s)){
			s = trim(s);
			try{
				if(s != null){
					if(isNumeric(s)){
						i = Integer.parseInt(s);
					}
				}
			}catch(Exception exp){
			}
		}
		return i;
	}

	public static final String stripSpaces(String s, boolean stripControlChars){					
		String s0 = s;
		try{
			if(s0 != null){
				// Only the space character is stripped from the ends. Tabs and newlines stay
				// unless stripControlChars is set.
				while(s0.startsWith(" ")){
					s0 = s0.substring(1);
				}
				while(s0.endsWith(" ")){
					s0 = s0.substring(0, s0.length() - 1);
				}
				// This removes every char with code 32 or below from inside the string as well as
				// the ends, so "a b\tc" becomes "abc".
				if(stripControlChars){					// strip spaces and control chars
					if(s0 != null){
						char[] ca = s0.toCharArray();
						s0 = "";
						for(int i = 0; i < ca.length; i++){
							char c = ca[i];
							int ic = (int)c;	// code of the char
							if(ic > 32){			// ignore control chars
								s0 += ca[i];
							}
						}
					}
				}
			}
		}catch(Exception exp){
		}
		return s0;
	}

	public static final String trim(String s){
		return stripSpaces(s, false);
	}

	public static final boolean isEmpty(String s){
		return s == null || s.length() == 0;
	}

	/**
	 * Returns false only for a zero-length array.
	 */
	public static final boolean isNullOrNonEmpty(String[] s){
		return s == null || s.length > 0;
	}

	/**
	 * Usage eg compareVersions("3.7", new int[]{2, 8});
	 */
	public static final int compareVersions(String s, int[] i){

		StringTokenizer st = new StringTokenizer(s, ".");
		// Missing parts count as 0 and non-numeric parts parse as 0, so "3" equals {3, 0}. "3.7"
		// against {2, 8} returns 1 at the first part, and "2.7" against {2, 8} returns -1 at the
		// second.
		int partCount = Math.max(st.countTokens(), i.length);

		for(int part = 0; part < partCount; part++){
			int sPart = 0;
			int iPart = 0;
			if(st.hasMoreTokens()){
				sPart = StringUtil.parseIntOrDefault(st.nextToken(), 0);
			}
			if(part < i.length){
				iPart = i[part];
			}
			if(sPart != iPart){
				if(sPart < iPart){
					return -1;
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Sleeps, logging the call when wait loops are monitored
	 */
	public static final void sleepWithLog(int time, int callerCode, String name){
		// Any exception, such as an interrupt or a negative time, is swallowed and the method
		// simply returns.
		try{
			if(jiLogManager.monitorWaitLoops){
				jiLogManager.logText(name, "Sleep id:"+callerCode+", time:"+time);
			}
			Thread.sleep(time);
		}catch(Exception exp){
		}
	}

	/**
	* Convert to boolean with a nvl choice
	*/
	public static final boolean parseBoolean(String s, boolean nvl){
		s = trim(s);
		// trim returns null only for null input, so nvl applies only to null. Any other string is
		// true only when it equals "true" ignoring ASCII case, so "" and "yes" give false.
		if(s != null){
			return toLowerCaseAscii(s).equals("true");
		}
		return nvl;
	}

	public static final boolean[] parseBooleans(String s){
		s = trim(s);
		if(s != null){
			StringTokenizer st = new StringTokenizer(s, ",");
			int ntoks = st.countTokens();
			boolean[] b = new boolean[ntoks];
			for(int i = 0; i < ntoks; i++){
				String s1 = st.nextToken();
				if(s1 != null){
					s1 = toLowerCaseAscii(s1);
					// A token is true when it contains "true" anywhere, so "a,TRUE" gives {false,
					// true}. StringTokenizer drops empty tokens between commas, which shortens the
					// array.
					if(s1.indexOf("true") >= 0){
						b[i] = true;
					}
				}
			}
			return b;
		}
		return null;
	}

	public static final boolean isTrue(String s){
		return parseBoolean(s, false);
	}

	/**
	 * The method is synchronized together with the null check so that concurrent first calls fill
	 * the tables only once.
	 */
	private static synchronized void initColorNames(){
		if(colorNames == null){
			try{
				colorNames = new String[13];
				colors = new Color[13];
				int i = 0;
				colorNames[i] = "black";
				colors[i++] = Color.black;
				colorNames[i] = "blue";
				colors[i++] = Color.blue;
				colorNames[i] = "cyan";
				colors[i++] = Color.cyan;
				colorNames[i] = "darkgray";
				colors[i++] = Color.darkGray;
				colorNames[i] = "gray";
				colors[i++] = Color.gray;
				colorNames[i] = "green";
				colors[i++] = Color.green;
				colorNames[i] = "lightgray";
				colors[i++] = Color.lightGray;
				colorNames[i] = "magenta";
				colors[i++] = Color.magenta;
				colorNames[i] = "orange";
				colors[i++] = Color.orange;
				colorNames[i] = "pink";
				colors[i++] = Color.pink;
				colorNames[i] = "red";
				colors[i++] = Color.red;
				colorNames[i] = "white";
				colors[i++] = Color.white;
				colorNames[i] = "yellow";
				colors[i++] = Color.yellow;
			}catch(Exception exp){
			}
		}
	}

  /**
   * Looks up a named colour or builds one from comma separated rgb components (0-255 each)
   */
  public static final Color parseColor(String s, Color nvl){
		s = trim(s);
    if(s != null && isEmpty(s)){
      s = null;
    }
    if(s != null){
      s = toLowerCaseAscii(s);
			initColorNames();
			try{
				// Names match only after ASCII lowercasing, so "Red" finds red.
				for(int i = 0; i < colorNames.length; i++){
					if(s.equals(colorNames[i])){	// found named colour
						return colors[i];
					}
				}
			}catch(Exception exp){
			}

			int i = 0;
			int i2 = 0;
			int r = 0;
			int g = 0;
			int b = 0;

			StringTokenizer st = new StringTokenizer(s, ",");
			// Three comma-separated parts are packed as r*65536+g*256+b, so "255,128,0" gives
			// 16744448. Parts go through parseIntSafe, so unreadable parts become 0. Color(int)
			// keeps only the low 24 bits, so "256,0,0" gives black. Any other shape of text
			// returns nvl.
			if(st.countTokens() == 3){
				String a0 = trim(st.nextToken());
				String a1 = trim(st.nextToken());
				String a2 = trim(st.nextToken());

				if(a0 != null && a1 != null && a2 != null){
					int r0 = parseIntSafe(a0);
					int g0 = parseIntSafe(a1);
					int b0 = parseIntSafe(a2);
					i = r0 * 256 * 256 + g0 * 256 + b0;
					return new Color(i);
				}
			}

			if(i2 != 0){
				return new Color(i2);
			}
    }
		return nvl;
  }

	/**
	* Lowercase using ascii mapping, useful where platform mapping is not appropriate like colour map lookups in the general case
	*/
	public static final String toLowerCaseAscii(String s){
		// Only A to Z are shifted by 32 and every other char is copied unchanged. Null gives "" so
		// callers never receive null.
		if(s != null){
			int l = s.length();
			char[] cc = new char[l];
			for(int i = 0; i < l; i++){
				char c = s.charAt(i);
				if(c > 64 && c < 91){ // A..Z
					c += (96 - 64);			// a..z
				}
				cc[i] = c;
			}
			return new String(cc);
		}
		return "";
	}

	/**
	* Convert to array of strings
	*/
	public static final String[] parseStringArray(String s){
		// Each token is trimmed of spaces, and runs of commas produce no empty entries, so " a ,
		// b,," gives {"a", "b"}. Null input gives null.
		s = trim(s);
		if(s != null){
			StringTokenizer st = new StringTokenizer(s, ",");
			int ntoks = st.countTokens();
			String[] sa = new String[ntoks];
			for(int i = 0; i < ntoks; i++){
				String s1 = st.nextToken();
				if(s1 != null){
					s1 = trim(s1);
					sa[i] = s1;
				}
			}
			return sa;
		}
		return null;
	}

	public static final boolean isUnsupported(){
		return false;
	}
}
