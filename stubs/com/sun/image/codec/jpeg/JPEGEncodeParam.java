/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, the JPEG encoding settings of JDK 6 and
 * earlier, which later JDKs removed. Only the quality is kept; it becomes the compression quality
 * of the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam {

	/**
	 * @param quality 0 to 1.
	 * @param forceBaseline not read: the writer writes baseline JPEG.
	 */
	public void setQuality(float quality, boolean forceBaseline);
}
