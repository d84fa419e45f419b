/*
 * Both decoding calls take the stream, an image index and a MIME type, and signal a failed decode
 * with MultiFormatImageDecoderFailedException.
 */
package com.renririx.util.api;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the images embedded in a document for the renderer.
 */
public interface MultiFormatImageDecoder
{
	public BufferedImage decode(InputStream is, int index, String mime) throws MultiFormatImageDecoderFailedException;

	/**
	 * Takes the same inputs as decode plus a Rectangle2D.Float bounds, and can also throw
	 * IOException.
	 */
	public BufferedImage getBufferedImage(InputStream is, int imageIndex, String mime, Rectangle2D.Float bounds) throws MultiFormatImageDecoderFailedException, IOException;
}
