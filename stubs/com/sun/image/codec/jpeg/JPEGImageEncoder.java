/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, the JPEG encoder interface of JDK 6 and
 * earlier, which later JDKs removed. JPEGCodec makes one that hands on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException;
}
