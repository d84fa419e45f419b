package app.util;

import app.annotate.AnnotationHost;
import app.annotate.KeyBindings;
import app.awt.ObjectList;
import app.document.DocumentViewer;
import app.graphic.MessageDialogs;
import ji.fileio.FileHandle;
import app.net.Connection2;
import version.res.Messages;
import version.res.ProductMessages;
import ji.secure.Cipher;
import ji.v1event.CompletionListener;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import valritor.logging.jiLogManager;

/**
 * The GeneralUtil class contains utility methods common to different classes.
 */
public final class GeneralUtil extends TextUtil {

	private static boolean loadingExtLoader = false;

	/**
	 * Decodes the raw bytes of a loaded text file into lines using the given
	 * encoding (or the default one), retrying once with another encoding on error.
	 * Blank lines are dropped, lines starting with '//' or '<' become empty strings.
	 * Returns null if no lines are found.
	 */
	public final static String[] decodeLines
	  (byte[] bytes, AnnotationHost host,
	  String encoding, String filePrefix, String arg, boolean interruptOk)
	  throws Exception
	{
		String[] lines = null;
		try{
			ObjectList l = new ObjectList("jiUtilConvert1");
			InputStreamReader isr;
			BufferedReader inReader;

			String s = "";
			int count = 0;
			int tries2 = 0;
			int tries = 0;
			String enc = (encoding != null) ? encoding : getDefaultEncoding(arg);
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			isr = null;
			inReader = null;
			String ln = null;
			for (tries2 = 2; tries2 > 0;){
				try{
					if (isEmpty(enc)){
						isr = new InputStreamReader(in);
					}else
						isr = new InputStreamReader(in, enc);
				}catch(Exception fex5){
					jiLogManager.logText(arg, "Error processing file with encoding: " + enc);
					fex5.printStackTrace();
					enc = GeneralUtil.getDefaultEncoding(arg);
					jiLogManager.logText(arg, "Using default encoding : " + enc);
					isr = new InputStreamReader(in, enc);
				}
				if (jiLogManager.isTraceNet())
					jiLogManager.logText(arg, "Encoding: " + enc);

				try{
					inReader = new BufferedReader(isr);
					ln = inReader.readLine();
					for (count = 0; true;){
						if (ln == null)
							break;
						if (ln != null){
							++count;
							l.add(ln);
						}
						ln = inReader.readLine();
					}
					tries2 = 0;
				}catch(Exception fex4){
					jiLogManager.logText(arg, "Error processing file: " + fex4);
					jiLogManager.logText(arg, "Error processing file with encoding: " + enc);
					--tries2;
					if (tries2 > 0){
						in.reset();
						String tmpEnc = GeneralUtil.getDefaultEncoding(arg);
						if ((tmpEnc == null) || (enc == null))
							enc = GeneralUtil.getDefaultEncoding(arg);
						else if (tmpEnc.equalsIgnoreCase(enc)){
							enc = "";
						}else
							enc = GeneralUtil.getDefaultEncoding(arg);
						jiLogManager.logText(arg, "Retrying with with encoding: " + (isEmpty(enc) ? "DEFAULT" : enc));
						if (isr != null){
							try{
								isr.close();
							}catch(IOException iex6){}
						}
						if (inReader != null){
							try{
								inReader.close();
							}catch(IOException iex7){}
						}
					}else
						jiLogManager.logText(arg, "Aborting");
					jiLogManager.handleException(arg, fex4);
				}
			}
			try{
				if (inReader != null) inReader.close();
				if (isr != null) isr.close();
				if (in != null) in.close();
			}catch(IOException iex5){
			}

			if (l.size() > 0){
				ObjectList l2 = new ObjectList("jiUtilConvert2");
				for (int i = 0; i < l.size(); i++){
					String line = (String)l.get(i);
					if (!isEmpty(trimNewlines(trim(line)))){
						l2.add(line);
					}
				}
				l = l2;
			}

			if (l.size() > 0){
				lines = new String[l.size()];
				for (int i = 0; i < l.size(); i++){
					ln = (String)l.get(i);
					ln = trimNewlines(trim(ln
					));
					if (!isEmpty(ln)){
						if (ln.startsWith("//"))
							lines[i] = (""
							);
						else
							if (ln.startsWith("<"))
							lines[i] = (""
							);
						else
							lines[i] = (ln
							);
					}
				}
			}else{
				if (host != null){
					s = filePrefix + "\n ----- " + Messages.getMessage(286, (arg)) + " -----";
					if (host.isEncrypted() == false){
						if (interruptOk == true)
							MessageDialogs.showMessageAt(ProductMessages.messageFor(arg), s       , (Component)(host == null ? null : host.getOwner()), 60, null, null, arg);
					}
				}
			}
		}catch(Exception ex){
			jiLogManager.handleException(arg, ex);
		}
		return lines;
	}

	/**
	 * Splits the named resource into lines and, if nothing was found and a dialog
	 * is allowed, shows a message that the file is empty.
	 */
	public final static String[] loadLinesWithDialog(String resourceName, Component c, String fileUrl, String arg, boolean interruptOk, boolean fromCache){
		try{
			String[] lines = splitLines(resourceName, arg);
			if ((lines == null) && (fromCache == false) && (interruptOk == true)){
				String s = "";
				if (fileUrl != null) s += fileUrl + "\n";
				s += " ----- " + Messages.getMessage(286   , (arg)) + " -----";
				MessageDialogs.showMessageAt(ProductMessages.messageFor(arg), s, c, 60, null, null, arg      );
			}
			return lines;
		}catch (Exception ex){
			jiLogManager.logText(arg, "Error processing file: " + ex);
			jiLogManager.logText(arg, "Aborting");
			jiLogManager.handleException(arg, ex);
		}
		return null;
	}

	/**
	 * Encodes a string via the Cipher class and returns the result in upper case,
	 * or the original input if null/empty or a URL prefix is detected.
	 */
	public final static String encodeToUpper(String s) throws Exception{
		if (!isEmpty(s)){
			if (s.toLowerCase().startsWith("url:"))
				return s;
			if (cipher == null)
				cipher = new Cipher();
			return new String(cipher.encodeBytes(s.getBytes(), 0, true)).toUpperCase();
		}
		return s;
	}

	/**
	 * Decodes a string via the Cipher class, returning the original input if null,
	 * empty, a URL prefix is detected, or if decoding throws an exception.
	 */
	public final static String decodeString(String s) throws Exception{
		if (!isEmpty(s)){
			if (s.toLowerCase().startsWith("url:"))
				return s;
			try{
				if (cipher == null)
					cipher = new Cipher();
				return new String(cipher.decodeBytes(s.toUpperCase().getBytes(), true));
			}catch (Exception ex)	{}
		}
		return s;
	}

	private static Cipher cipher = null;

	/**
	 * Validates a user-entered password against an expected password, performing
	 * a network URL fetch and interpreting the server response when the expected
	 * password starts with "URL:", otherwise compares the passwords directly.
	 */
	public final static boolean checkNetPassword(String pw, String s, Connection2 connection, Object owner, String arg, CompletionListener completionListener){
		byte[] b = null;

		if (isEmpty(pw) || (pw == null)) return false;
		if (isEmpty(s) || (s == null)) return false;
		if (s.toLowerCase().startsWith("url:")){
			String st = s.substring(4) + pw;
			URL url = null;
			String filename = null;
			try{
				url = new URL(Environment.baseOf(arg), st);
				filename = connection.fetch(15, url, false, false, "", (Object)owner, completionListener, null);
			}catch (Exception ex){
				MessageDialogs.showExceptionAt(ex, ProductMessages.messageFor(arg), (Component)(owner), 2*60, completionListener, arg);
				return false;
			}
			if (filename != null){
				try{
					FileHandle fT = new FileHandle(filename, false, false, 0, false, false, arg);
					b = new byte[(int)fT.getSize()];
					fT.read(b);
					fT.close();
					fT = null;
					try{
						FileHandle.deleteFile(filename, arg);
					}catch (Exception fileDeleteEx){
					}
					s = new String(b);
					if (jiLogManager.isTraceNet())
						jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response:" + s);
					if (!isEmpty(s)){
						if (s.toLowerCase().indexOf("passwordok") >= 0){
							if (jiLogManager.isTraceNet())
								jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response was PASSWORD OK!");
							return true;
						}else{
							if (jiLogManager.isTraceNet())
								jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response was INVALID PASSWORD!");
							return false;
						}
					}else{
						jiLogManager.logText(arg, "Empty response from password server: " + url);
					}
				}catch (Exception ex){
					MessageDialogs.showExceptionAt(ex, ProductMessages.messageFor(arg), (Component)(owner), 2*60, completionListener, arg);
				}
			}
		}else{
			if (pw.equals(s))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if any of the platform checks or the active state allows it.
	 */
	public final static boolean isAllowed(String arg){
		return PlatformInfo.isMacOsChecked() || PlatformInfo.isMacOs(arg) || PlatformInfo.isMacJava11Cached()
		||
		isActiveState();
	}

	/**
		* Clears the password flag and value.
		*/
	public final static void clearPassword(){
		passwordSet = false;
		password = null;
	}

	private static boolean passwordSet = false;

	private static String password = null;

	/**
	 * Returns the current stored password string.
	 */
	public final static String getPassword(){
		return password;
	}

	/**
	 * Returns whether a password has been set.
	 */
	public final static boolean isPasswordSet(){
		return passwordSet;
	}

	/**
	 * Stores the given password and marks it as set.
	 */
	public final static void applyAgentSetting(String password)
	{
		GeneralUtil.passwordSet = true;
		GeneralUtil.password = password;
	}

	private static KeyBindings annotations = null;

	/**
	 * Replaces the annotation key bindings with ones built from the given keys.
	 */
	public final static void setAnnotations(String[] keys, String fileShort){
		GeneralUtil.annotations = new KeyBindings(keys, fileShort);
	}

	/**
	 * Returns the key bindings.  If not set yet, they are initialized.
	 */
	public final static KeyBindings getAnnotations(){
		if (GeneralUtil.annotations == null){
			GeneralUtil.annotations = new KeyBindings();
		}
		return GeneralUtil.annotations;
	}

	/**
	 * Builds a URL from an input URL by replacing the values that follow two
	 * label strings, the first one with the given number.
	 */
	public final static Object buildUrl(Object objURL, String firstToken, long number, String secondToken, int number2, boolean encodeUrl)
	{
		return buildUrlWithParams(objURL, firstToken, "" + number, secondToken, number2, encodeUrl);
	}

	/**
	 * Rebuilds a URL replacing the value marked by firstToken with firstValue, optionally
	 * wrapped in encoded braces, and the value marked by secondToken with the specified number.
	 * Returns null on error.
	 */
	public final static Object buildUrlWithParams
		(Object objURL, String firstToken, String firstValue, String secondToken, int secondInt, boolean encodeUrl)
	{
		try{
			String sURL = objURL.toString();

			int i = -1;
			i = objURL.toString().toLowerCase(Locale.ENGLISH).indexOf(firstToken.toLowerCase(Locale.ENGLISH));
			if (i == -1){
				i = sURL.indexOf(firstToken);
			}
			if (i >= 0){
				String s1 = sURL.substring(0, i + firstToken.length());
				String s2 = sURL.substring(i + firstToken.length(), sURL.length());
				int amp = s2.indexOf("&");
				if (amp >= 0){
					if (encodeUrl)
						sURL = s1 + "%7B" + firstValue + "%7D" + s2.substring(amp);
					else
						sURL = s1 + firstValue + s2.substring(amp);
				}else{
					sURL = s1 + firstValue;
				}
			}
			i = sURL.toLowerCase(Locale.ENGLISH).indexOf(secondToken.toLowerCase(Locale.ENGLISH));
			if (i == -1){
				i = sURL.indexOf(secondToken);
			}
			if (i >= 0){
				String s1 = sURL.substring(0, i + secondToken.length());
				String s2 = sURL.substring(i + secondToken.length(), sURL.length());
				int amp = s2.indexOf("&");
				if (amp >= 0){
					sURL = s1 + secondInt + s2.substring(amp);
				}else{
					sURL = s1 + secondInt;
				}
			}
			URL newURL = new URL(sURL);
			return newURL;
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns null.
	 */
	public final static String fetchResponse(Connection2 connection, Object owner, String fetchUrl, CompletionListener completionListener){
		String s = null;
		return s;
	}

	/**
	 * Returns null if both arguments are non-null and equal ignoring case,
	 * otherwise returns the first argument.
	 */
	public final static String nullIfSameIgnoreCase(String s1, String s2){
		if ((s1 != null) && (s2 != null)){
			if (s1.toLowerCase().equals(s2.toLowerCase()))
				return null;
		}
		return s1;
	}

	public static boolean enabled2 = true;

	/**
	 * Formats the time remaining for the given amount at the current rate
	 * as a localized count of seconds or minutes.
	 */
	public final static String formatTimeRemaining(long remaining, String resBundle){
		String s = "";
		double secondsRemaining = 0;
		int msRemaining = 0;
		if (secondsPerTick > 0){
			try{
				secondsRemaining = remaining / secondsPerTick;
			}catch (Exception ex) {}
			msRemaining = (int)(double)Math.round(secondsRemaining + 0.5);
			s = "";
			if (msRemaining <= 1)
				s = "1 " + Messages.getMessage(663    , (resBundle));
			else
			if (msRemaining < 60)
				s = "" + msRemaining + " " + Messages.getMessage(664   , (resBundle));
			else{
				if (msRemaining == 60)
					s = "1 " + Messages.getMessage(776, (resBundle));
				else{
					int minR = (msRemaining + 15) / 60;
					int h = 0;
					String pT = "";
					pT = "";
					if (minR <= 1){
						pT = Messages.getMessage(776, (resBundle));
					}else{
						pT = Messages.getMessage(777, (resBundle));
					}
					s = "" + minR + " " + pT;
				}
			}
		}
		return s;
	}

	public static double secondsPerTick = 0.0;

	private static Hashtable flagTable = new Hashtable();

	/**
	 * Registers a pair of flags, both false, for the given key.
	 */
	public final static void registerFlags(String sessionId){
		if (sessionId != null){
			synchronized (flagTable){
				flagTable.put(sessionId, new boolean[] {
					false, false
				});
			}
		}
	}

	private static ObjectList display = null;

	/**
	 * Sets the first flag registered for the specified key.
	 */
	public final static void setFlag0(String file, boolean shouldBreak){
		if (file != null){
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					f0[0] = shouldBreak;
			}
		}
	}

	/**
	 * Sets the second flag registered for the specified key.
	 */
	public final static void setFlag1(String file, boolean shouldBreak){
		if (file != null){
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					f0[1] = shouldBreak;
			}
		}
	}

	/**
	 * Returns the second flag registered for the key derived from the specified
	 * document, or false if none is registered.
	 */
	public final static boolean isSecondFlagSet(String file){
		if (file != null){
			file = DocumentViewer.initWheelHelper(file    );
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					return f0[1];
			}

		}
		return false;
	}

	public static int counterAx = 0;

	public static int counterAy = 0;

	public static int counterA = 0;

	public static int counterA0 = 0;

	public static int annotationsOffCount = 0;

	public static int blockSize = 0;

	public static int bufferCount = 0;

	public static int bitDepth = 0;

	public static int counterB2 = 0;

	public static long checksum = 0;

	public static byte[] cachedBytes = null;

	private static long sizeLimit = 16777216L;

	/**
	 * Expands a run-length encoded short array into a byte array of the given length, filling
	 * alternating runs with 0xFF.
	 */
	public static final byte[] expandRuns(short[] st, int len, int degreeY){
		return expandRunsWithPadding(st, len, degreeY, 0);
	}

	/**
	 * Expands a run-length encoded short array into a padded byte array, filling alternating
	 * runs with 0xFF and scaling to the target length.
	 */
	public static final byte[] expandRunsWithPadding(short[] st, int len, int degreeY, int pad){
		byte[] bytes = new byte[len];
		int i = 1;
		int ti = st.length;
		if (degreeY < 0)
			degreeY = len;
		if (ti == 0)
			return new byte[degreeY];
		try{
			int index = st[0] & 0xFFFF;
			int f = 1;
			while ((index < len) && (i < ti)){
				if (f == 1)
				{
					int s = (st[i] & 0xFFFF) + index;
					for (int iI = index; iI < s; iI++)
					{
						bytes[iI] = (byte)0xFF;
					}
					index = s;
				}
				else
				{
					index += (st[i] & 0xFFFF);
				}
				++i;
				f = 1 - f;
			}
		}catch (Exception ex){
		}
		try{
			if ((degreeY > 0) && (len != degreeY)){
				byte[] tB = new byte[degreeY + pad];
				for (int ii = 0; ii < degreeY; ii++)
				{
					tB[ii] = bytes[ii * len / degreeY];
				}
				bytes = tB;
			}
		}catch (Exception ex){
		}
		return bytes;
	}

	/**
	 * Expands a run-length encoded int array into a byte array of the given length, filling
	 * alternating runs with 0xFF and scaling to the target length.
	 */
	public static final byte[] toBitmap(int[] it, int ti, int degreeY)
	{
		byte[] bytes = new byte[ti];
		int f = 1; // flip bit
		int index = it[0] & 0xFFFF;
		int i = 1;
		int len = it.length;
		try{
			while ((index < ti) && (i < len)){
				if (f == 1){
					int s = (it[i] & 0xFFFF) + index;
					for (int iI = index; iI < s; iI++)
						bytes[iI] = (byte)0xFF;
					index = s;
				}else
					index += (it[i] & 0xFFFF);
				++i;
				f = 1 - f; // flip
			}
		}catch (Exception ex){
		}
		try{
			if ((degreeY > 0) && (ti != degreeY)){
				byte[] tB = new byte[degreeY];
				for (int ii = 0; ii < degreeY; ii++)
					tB[ii] = bytes[ii * ti / degreeY];
				bytes = tB;
			}
		}catch (Exception ex){}
		return bytes;
	}

	/**
	 * Packs an integer pixel array into a one bit per pixel byte bitmap, optionally
	 * padding each line to a multiple of four bytes. Dark pixels are set when
	 * defColor is not -1, light pixels otherwise.
	 */
	public static final byte[] packBitmap(int[] data, int ti, int wi, int defColor, boolean split){
		int bytesPerLine = ti / 8;
		if (bytesPerLine * 8 != ti)
			bytesPerLine += 1;
		if (split){
			int p = bytesPerLine % 4;
			if (p > 0){
				bytesPerLine += 4 - p;
			}
		}
		byte[] bytes = new byte[bytesPerLine * wi];
		try{
			boolean invert = defColor != -1;
			int currentBit = 0;
			int currentByte = 0;
			for (int y = 0; y < wi; y++){
				int dI = y * ti;
				int bI = y * bytesPerLine; // byte index
				currentBit = 7; // big-endian
				currentByte = 0;
				for (int x = 0; x < ti; x++){
					int d = data[dI + x];
					int rI = (d & 0x00FF0000) >> 16; // red
					int gI = (d & 0x0000FF00) >> 8; // green
					int bI2 = (d & 0x000000FF); // blue
					if (invert){
						if ((rI + gI + bI2) < (128 * 3)){
							bytes[bI + currentByte] |= (1 << (currentBit));
						}
					}else{
						if ((rI + gI + bI2) > (128 * 3)){
							bytes[bI + currentByte] |= (1 << (currentBit));
						}
					}
					if (currentBit == 0)
					{
						currentBit = 7;
						currentByte++;
					}else
						currentBit--;
				}
			}
		}catch (Exception ex){
		}
		return bytes;
	}

	/**
	 * Run Length Encode the byte array into a short array, optionally starting
	 * with an empty run.
	 *
	 * @return short[] the run length encoded byte array
	 */
	public static final short[] runLengthEncodeFlagged(byte[] b, boolean startWithZero){
		int ti = b.length;
		short[] st = new short[ti + 2];
		int index = 0;
		byte currentValue = 0;
		int q = 0;
		short y = (short)0;
		if (startWithZero)
			st[index++] = y;
		// iterate through array, adding shorts to run length array for each change in value through the array
		for (int i = 0; i < ti; i++){
			q = b[i];
			if (q != currentValue){
				st[index++] = y;
				currentValue = (byte)q;
				y = 1;
			}else
				y++;
		}
		if (y > 0)
			st[index++] = y;
		short[] tST = new short[index]; // create a final array of appropriate size
		System.arraycopy(st, 0, tST, 0, index);
		st = tST;
		return st;
	}

	/**
	 * Run-length encodes palette-indexed bytes, applying a threshold to the average
	 * of each palette color to determine black vs white runs.
	 */
	public static final short[] runLengthEncodeMapped(byte[] b, int th, int[] pal){
		int ti = b.length;
		short[] st = new short[ti + 1];
		int index = 0;
		int currentValue = 0;
		int m = 0;
		int q = 0;
		short y = 0;
		int p = 0;
		int rI = 0;
		int gI = 0;
		int bI = 0;
		for (int i = 0; i < ti; i++){
			q = pal[b[i] & 0x00FF]; // get truecolor value from palette
			rI = (q & 0x00FF0000) >> 16 & 0xFF; // get red component
			gI = (q & 0x0000FF00) >> 8 & 0xFF; // get green
			bI = (q & 0x000000FF) & 0xFF; // and blue
			p = (rI + gI + bI) / 3;
			m = p < th ? 0 : 1;
			if (m != currentValue){
				st[index++] = y;
				currentValue = m;
				y = 1;
			}else
				y++;
		}
		if (y > 0)
			st[index++] = y;
		short[] tST = new short[index];
		System.arraycopy(st, 0, tST, 0, index);
		st = tST;
		return st;
	}

	/**
	 * Returns a short-array of run-length encoded bytes for the
	 * specified image in MONO format.<p>
	 * @param b the byte array containing a MONO representation
	 * @return short[] The array of shorts being run-length encoded
	 */
	public static final short[] runLengthEncode(byte[] b){
		return runLengthEncodeFlagged(b, false);
	}

	/**
	* Checks if every pixel is a grayscale.
	 */
	public final static boolean isGrayscale(int[] data, String arg){
		boolean isGrayscale = true;
		try{
			int ti = data.length;
			int lP = -1;
			for (int i = 0; i < ti; i++){
				int d = data[i];
				int rI = (d & 0x00FF0000) >> 16;
				int gI = (d & 0x0000FF00) >> 8;
				int bI = (d & 0x000000FF);
				if (rI != gI || rI != bI || gI != bI) return false;
			}
		}catch (Exception ex){
			jiLogManager.handleException(arg, ex);
		}
		return isGrayscale;
	}

	/**
	* Checks if the given palette has at least 255 entries, all of them gray,
	* with no two consecutive entries equal.
	 */
	public final static boolean isAlternatingPattern(int[] data){
		boolean onlyGrays = true;
		try{
			int ti = data.length;
			if (ti < 255) return false;
			int lP = -1;
			for (int i = 0; i < ti; i++){
				int d = data[i];
				int rI = (d & 0x00FF0000) >> 16;
				int gI = (d & 0x0000FF00) >> 8;
				int bI = (d & 0x000000FF);
				if (rI != gI) return false;
				if (rI != bI) return false;
				if (i > 0){
					if (lP == d) return false;
				}
				lP = d;
			}
		}catch (Exception ex) {}
		return onlyGrays;
	}

	/**
	 * Checks if the grayscale data consists of only 1 or 2 colors (not including white padding).
	 */
	public final static boolean hasAtMostTwoColors(int[] data){
		boolean hasMoreColors = true;
		try{
			int ti = data.length;
			int count = 0;
			int[] sC = new int[ti];
			for (int i = 0; i < ti; i++){
				int d = data[i];
				if (d != 0){
					int rI = (d & 0x00FF0000) >> 16;
					int gI = (d & 0x0000FF00) >> 8;
					int bI = (d & 0x000000FF);
					if (!((rI == 255) && (gI == 255) && (bI == 255))){
						if (rI != bI)
							return false;
					}
				}
				boolean found = false;
				for (int h = 0; h < ti; h++){
					if (sC[h] == d){
						found = true;
						break;
					}
				}
				if (!found){
					sC[count++] = d;
					if (count > 2) return false;
				}
			}
		}catch (Exception ex) {}
		return hasMoreColors;
	}
}
