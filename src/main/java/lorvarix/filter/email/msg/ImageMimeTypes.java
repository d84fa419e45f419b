/*
 * Holds a fixed set of six image MIME types and answers whether a given type string is one of
 * them.
 */
package lorvarix.filter.email.msg;

import java.util.HashSet;

/**
 * Supported image MIME types.
 */

public class ImageMimeTypes {

	private static final HashSet IMAGE_MIME_TYPES = new HashSet();
	
	static {
		IMAGE_MIME_TYPES.add("image/jp2");
		IMAGE_MIME_TYPES.add("image/jpg");
		IMAGE_MIME_TYPES.add("image/jpeg");
		IMAGE_MIME_TYPES.add("image/gif");
		IMAGE_MIME_TYPES.add("image/bmp");
		IMAGE_MIME_TYPES.add("image/png");
	}
	
	public static boolean isImageMimeType(String mimeType)
	{
		// Matching is exact and case-sensitive, so "image/PNG" or "image/png; name=a" give false,
		// and null gives false.
		return IMAGE_MIME_TYPES.contains(mimeType);
	}


}
