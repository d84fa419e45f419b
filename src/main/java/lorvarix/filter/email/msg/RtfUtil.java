/*
 * Byte constants and lookups shared by the RTF filter. Control-word names are compared against
 * buffered tokens with matchesPrefix. Two tables turn an RTF font charset number or a Windows
 * language id into a Java charset name, and rtfCodePageMode counts how far a document's leading
 * control words follow a fixed sequence.
 */
package lorvarix.filter.email.msg;

import java.io.ByteArrayOutputStream;

public class RtfUtil
{
	/**
	 * Control-word names are held without their backslash, the same way tokens are buffered.
	 */
	static final byte[] PAR = { 'p','a','r' };
	static final byte[] MHTMLTAG = "mhtmltag".getBytes();
	static final byte[] HTMLTAG = "htmltag".getBytes();
	static final byte[] HTMLRTF = "htmlrtf".getBytes();
	static final byte[] FONTTBL = "fonttbl".getBytes();
	static final byte[] FIELD = "field".getBytes();
	static final byte[] NBSP = "&nbsp;".getBytes();
	static final byte[] ZERO_ZERO = "00".getBytes();
	static final byte[] OPEN_BRACE = "{".getBytes();
	static final byte[] CLOSE_BRACE = "}".getBytes();
	static final byte[] HTMLRTF0 = "htmlrtf0".getBytes();
	static final byte[] LANG = "lang".getBytes();
	static final byte[] FCHARSET = "fcharset".getBytes();
	/**
	 * Header words that rtfCodePageMode expects, in this order.
	 */
	static final byte[][] RTF_CODE_PAGE_TAGS = {
			"rtf1".getBytes(), "ansi".getBytes(),
			"ansicpg".getBytes(), "fromhtml".getBytes() };
	static final byte[] STAR_UNDERSCORE = "*_".getBytes();
	static final byte[] STAR_TILDE = "*~".getBytes();
	static final byte[] STAR_DASH = "*-".getBytes();
	static final byte[] STAR_PN = "*\\pn".getBytes();
	static final byte[] PN = "pn".getBytes();
	static final byte[] U = "u".getBytes();
	/**
	 * Bytes that the filter stream writes literally when one is the first byte of a token.
	 */
	static final byte[] RTF_SPECIAL_CHARS = { '\\', '{', '}', '\n', '\r', '-' };

	public static String codePageToCharset(int codePage)
	{
		String charset = null;
		// Maps an RTF \fcharset number to a Java charset name. The result is null for 2 and for
		// any number not listed; 204 gives windows-1251 and 128 gives Shift_JIS.
		switch (codePage)
		{
			case 0:
			{
				charset = "windows-1252";
				break;
			}
			case 1:
			{
				charset = "windows-1252";
				break;
			}
			case 2:
			{
				break;
			}
			case 128:
			{
				charset = "Shift_JIS";
				break;
			}
			case 129:
			{
				charset = "x-windows-949";
				break;
			}
			case 130:
			{
				charset = "x-Johab";
				break;
			}
			case 134:
			{
				charset = "GB2312";
				break;
			}
			case 136:
			{
				charset = "Big5";
				break;
			}
			case 161:
			{
				charset = "windows-1253";
				break;
			}
			case 162:
			{
				charset = "windows-1254";
				break;
			}
			case 163:
			{
				charset = "windows-1258";
				break;
			}
			case 177:
			{
				charset = "windows-1255";
				break;
			} // Hebrew
			case 178:
			{
				charset = "windows-1256";
				break;
			} // Arabic
			case 179:
			{
				charset = "windows-1256";
				break;
			}
			case 180:
			{
				charset = "windows-1256";
				break;
			}
			case 181:
			{
				charset = "windows-1255";
				break;
			}
			case 186:
			{
				charset = "windows-1257";
				break;
			} // Baltic
			case 204:
			{ // Cyrillic
				charset = "windows-1251";
				break;
			}
			case 222:
			{
				charset = "x-windows-874";
				break; // Thai
			}
			case 238:
			{
				charset = "windows-1250";
				break;
			}
			case 254:
			{
				charset = "IBM437";
				break; // PC437 OEM
			}
			case 255:
			{
				charset = "IBM850";
				break; // PC850 OEM
			}
			default:
			{
				break;
			}
		}
		return charset;
	}

	public static String parseCodePageCharset(String value)
	{
		try
		{
			// Whitespace is trimmed first, so " 204" works; non-numeric text returns null.
			int codePage = Integer.parseInt(value.trim());
			return codePageToCharset(codePage);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static String lcidToCharset(final int lcid)
	{
		// Maps a Windows language id to a charset name. Every unlisted id gives ISO-8859-1, so the
		// result is never null.
		String charset = null;
		switch (lcid)
		{
			case 0x401:
			{
				charset = "windows-1256";
				break;
			}
			case 0x403:
			case 0x406:
			case 0x407:
			case 0x409:
			case 0x40A:
			case 0x40B:
			case 0x40C:
			case 0x40F:
			case 0x410:
			case 0x413:
			case 0x414:
			case 0x416:
			case 0x41D:
			case 0x421:
			case 0x436:
			case 0x441:
			case 0x807:
			case 0x809:
			case 0x80A:
			case 0x80C:
			case 0x813:
			case 0x814:
			case 0x816:
			case 0xC0C:
			case 0x100C:
			{
				charset = "windows-1252";
				break;
			}
			case 0x404:
			{
				charset = "Big5";
				break;
			}
			case 0x405:
			case 0x40E:
			case 0x415:
			case 0x418:
			case 0x41A:
			case 0x41B:
			{
				charset = "windows-1250";
				break;
			}
			case 0x408:
			{
				charset = "windows-1253";
				break;
			}
			case 0x40D:
			{
				charset = "windows-1255";
				break;
			}
			case 0x411:
			{
				charset = "EUC-JP";
				break;
			}
			case 0x412:
			{
				charset = "EUC-KR";
				break;
			}
			case 0x419:
			case 0x81A:
			{
				charset = "windows-1251";
				break;
			}
			case 0x41E:
			{
				charset = "TIS-620";
				break; // Thai
			}
			case 0x41F:
			{
				charset = "windows-1254";
				break; // Turkish
			}
			case 0x42A:
			{
				charset = "windows-1258";
				break; // Vietnamese
			}
			case 0x804:
			{
				charset = "GB2312";
				break;
			}
			default:
			{
				charset = "ISO-8859-1";
				break;
			}
		}
		return charset;
	}

	public static String parseLcidCharset(String value)
	{
		try
		{
			// Parses the text as decimal, not hex: "1033" is 0x409 and gives windows-1252. Unlike
			// parseCodePageCharset, this does not trim.
			int lcid = Integer.parseInt(value);
			return lcidToCharset(lcid);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/* ====================================================== */

	public static boolean matchesPrefix(byte[] bytes, byte[] prefix,
			boolean exact)
	{
		// True when prefix equals the start of bytes and, with exact set, also equals the whole of
		// it. "pard" matches "par" except when exact is set, and an empty prefix matches any array
		// when exact is false.
		int len = bytes.length;
		if (exact && prefix.length != len)
		{
			return false;
		}
		if (bytes.length < prefix.length)
		{
			return false;
		}
		int matchLen = 0;
		int i = prefix.length;
		for (int m=0,p=0; p < i && m < bytes.length;p++,m++)
		{
			if (bytes[m] == prefix[p])
			{
				matchLen++;
			}
			else
			{
				break;
			}
		}
		if (matchLen == i)
		{
			return true;
		}
		return false;
	}

	/**
	 * Counts how many of the leading header control words appear in order
	 * and maps that count to a mode code.
	 */
	public static int rtfCodePageMode(byte[] bytes)
	{
		ByteArrayOutputStream buffer = null;
		int index = 0;
		int i = 0;
		for (i = 0; i < bytes.length; i++)
		{
			// The scan stops once all four tags have matched.
			if (index >= RTF_CODE_PAGE_TAGS.length)
			{
				break;
			}
			switch (bytes[i])
			{
				case '\\':
				{
					// Bytes before the first backslash are ignored. Each later backslash checks
					// the word collected since the previous one against the next expected tag, by
					// prefix.
					if (buffer == null)
					{
						buffer = new ByteArrayOutputStream();
					}
					else if (matchesPrefix(buffer.toByteArray(),
							RTF_CODE_PAGE_TAGS[index], false))
					{
						index++;
						buffer = new ByteArrayOutputStream();
					}
					else
					{
						// A word out of sequence ends the scan at once.
						i = bytes.length;
					}
					break;
				}
				default:
				{
					if (buffer != null)
					{
						buffer.write(bytes[i]);
					}
					break;
				}
			}
		}
		// A word counts only when another backslash follows it.
		// "{\rtf1\ansi\ansicpg1252\fromhtml1\deff0" matches all four and returns 'c'. With
		// "\deff0" where "\fromhtml1" stands, the count stops at 3 and the result is 'e'; the char
		// codes are returned as ints.
		switch (index)
		{
			case 3:
			{
				return 'e';
			}
			case 4:
			{
				return 'c';
			}
			default:
			{
				break;
			}
		}
		return 'g';
	}
}
