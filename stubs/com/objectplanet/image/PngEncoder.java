/*
 * Stand-in for the third-party PNG encoder com.objectplanet.image.PngEncoder, which the output
 * filter names and no build ships. It hands the pixels on to javax.imageio's PNG writer.
 */
package com.objectplanet.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PngEncoder {

	public PngEncoder() {
	}

	/** Writes the image to the stream as one PNG. */
	public void encode(BufferedImage image, OutputStream out) throws IOException {
		if (!ImageIO.write(image, "png", out)) {
			throw new IOException("No PNG writer for this image");
		}
	}

	/** Grabs the image's pixels as ARGB and writes them as one PNG. */
	public void encode(Image image, OutputStream out) throws IOException {
		encode(toArgb(image), out);
	}

	/** The image's pixels as an ARGB image. */
	static BufferedImage toArgb(Image image) throws IOException {
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0) {
			throw new IOException("Image size not known");
		}
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (!grabber.grabPixels()) {
				throw new IOException("Unable to read the image's pixels");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while reading the image's pixels");
		}
		BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, width, height, pixels, 0, width);
		return argb;
	}
}
