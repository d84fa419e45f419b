/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of JDK 6 and earlier, which
 * later JDKs removed. It makes encoders that hand the work on to the JPEG writer of
 * javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/**
	 * @return an encoder that writes JPEG images to out, which it leaves open.
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new Encoder(out);
	}

	private static class Param implements JPEGEncodeParam {
		float quality = 0.75f;

		public void setQuality(float quality, boolean forceBaseline) {
			this.quality = Math.max(0f, Math.min(1f, quality));
		}
	}

	private static class Encoder implements JPEGImageEncoder {
		private final OutputStream out;

		Encoder(OutputStream out) {
			this.out = out;
		}

		public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
			return new Param();
		}

		public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
			Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");

			if (!writers.hasNext()) throw new IOException("No JPEG writer");

			ImageWriter writer = (ImageWriter) writers.next();
			ImageWriteParam p = writer.getDefaultWriteParam();

			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionQuality((param instanceof Param) ? ((Param) param).quality : 0.75f);

			ImageOutputStream stream = new MemoryCacheImageOutputStream(out);

			try {
				writer.setOutput(stream);
				writer.write(null, new IIOImage(image, null, null), p);
				stream.flush();
			}
			finally {
				writer.dispose();
				stream.close();
			}
		}
	}
}
