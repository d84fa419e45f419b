package lorvarix.filter.email.eml;

import lorvarix.filter.email.MessageConstants;

import java.util.Hashtable;

/**
 * Helper for detecting support for MIME transfer encoding.
 */
public class EncodingSupport {

	private static final Hashtable supportedEncodings = new Hashtable();

	static {
		supportedEncodings.put("quoted-printable", Boolean.TRUE);
		supportedEncodings.put("base64", Boolean.TRUE);
		supportedEncodings.put("7bit", Boolean.TRUE);
		supportedEncodings.put(MessageConstants.transferEncoding8Bit, Boolean.TRUE);
		supportedEncodings.put("binary", Boolean.TRUE);
	}

	/**
	 * Check if the given MIME transfer encoding is supported.
	 *
	 * @param type MIME transfer encoding.
	 * @return <code>true</code> if the given encoding is supported or none is given,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isSupportedEncoding(String type) {
		return type == null || supportedEncodings.containsKey(type.toLowerCase());
	}
}
