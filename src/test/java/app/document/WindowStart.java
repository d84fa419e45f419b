package app.document;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.util.Environment2;
import ji.fileio.CacheDirectory;

/** The viewer of the tests, built as jiApplet.main builds the window start's, and the pages they open. */
public class WindowStart {

	/**
	 * A viewer named name with its cache folder in dir and its environment, in an 800 x 600 frame
	 * of its own (its parent), neither started nor shown.
	 */
	public static DocumentViewer viewer(File dir, String name) {
		CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
		Environment2.getOrCreate(name, true, DocumentParameters.isEnabled(name, DocumentParameters.environmentFlag), false, null);
		DocumentViewer viewer = new DocumentViewer(false, null, null, null, dir.getPath(), null, null, name, false, false);
		Frame frame = new Frame();
		frame.add(viewer);
		frame.setBounds(0, 0, 800, 600);
		return viewer;
	}

	/** A 200 x 100 bilevel page, white with a black 40 x 40 block at x, 20. */
	public static BufferedImage page(int x) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.black);
		g.fillRect(x, 20, 40, 40);
		g.dispose();
		return image;
	}

	/** tif written as a two-page CCITT T.6 TIFF, its blocks at x 20 and 140. */
	public static File twoPages(File tif) throws IOException {
		return pages(tif, 20, 140);
	}

	/** tif written as a CCITT T.6 TIFF of a page for each block position x. */
	public static File pages(File tif, int... xs) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int x : xs) writer.writeToSequence(new IIOImage(page(x), null, null), param);
			writer.endWriteSequence();
		}
		return tif;
	}
}
