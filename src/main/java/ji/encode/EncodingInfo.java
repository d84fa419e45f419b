package ji.encode;

import java.awt.image.ColorModel;

/**
 * What a writer of the page cache records about the encoding of a page: the bits per pixel of the
 * page, those of the encoded data and the colour model of the pixels.
 */
public class EncodingInfo {

	public int bitsPerPixel = 0;
	public int encodedBitsPerPixel = 0;
	public ColorModel colorModel = null;
}
