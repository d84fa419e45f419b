/*
 * Stand-in for the outside PNG encoder's class com.objectplanet.image.f, which the PDF band
 * graphics (app.printer.BandPdfGraphics2D) names and no build ships. It hands the image on to
 * PngEncoder, which writes it with javax.imageio.
 */
package com.objectplanet.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class f {

	/** 0 writes grey (the red channel of a grey image); 2, 3 and 5 write opaque RGB. */
	private final int mode;

	public f(int mode) {
		this.mode = mode;
	}

	/** Writes the image to the stream as one PNG of the mode's kind. */
	public void a(Image image, OutputStream out) throws IOException {
		BufferedImage argb = PngEncoder.toArgb(image);
		int width = argb.getWidth();
		int height = argb.getHeight();
		BufferedImage png = new BufferedImage(width, height, mode == 0 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = argb.getRGB(x, y);
				if (mode == 0) png.getRaster().setSample(x, y, 0, (pixel >> 16) & 0xFF);
				else png.setRGB(x, y, pixel);
			}
		}
		new PngEncoder().encode(png, out);
	}
}
