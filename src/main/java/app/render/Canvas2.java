package app.render;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import app.awt.ShapePolygon;
import app.graphic.DashPattern;

/**
 * A Graphics that draws through a rendering engine of its own rather than through Java2D: it
 * takes whole path passes, has its own XOR and dash handling and renders in bands. GraphicsCanvas
 * hands such calls to it when the Graphics it draws on is one.
 */
public abstract class Canvas2 extends Graphics {

	/**
	 * Draws an object the engine knows (an image of its own format) at x, y.
	 */
	public abstract void drawObject(Object image, int x, int y);

	public abstract void setRenderOption(boolean render);

	public abstract boolean getRenderOption();

	public abstract void setRenderFlag(boolean flag);

	public abstract boolean getRenderFlag();

	public abstract void setRenderMode(boolean mode);

	public abstract boolean getRenderMode();

	public abstract void setXorEnabled(boolean enabled);

	public abstract boolean isXorEnabled();

	/**
	 * The dash or dither pattern of the strokes and fills that follow; null for solid.
	 */
	public abstract void setDashPattern(DashPattern pattern);

	/**
	 * The bits a pixel of the target.
	 */
	public abstract int getRenderDepth();

	/**
	 * Renders one or more path operations.
	 */
	public abstract void renderPasses(ShapePolygon[] passes);

	/**
	 * Completes any rendering still pending.
	 */
	public abstract void finishRender();

	/**
	 * An image for one band of a page, as high as the memory limit allows for the page width: at
	 * least minHeight rows (times scale), at most the page height, rounded down to a multiple of
	 * step.
	 *
	 * @param memoryLimit the bytes one band may take; 0 or less for no limit.
	 * @param pageHeight the page height in pixels.
	 * @param minHeight the fewest rows a band has.
	 * @param width the page width in pixels.
	 * @param scale the page's pixels per unit; the minimum grows with it.
	 * @param step the band height is a multiple of it.
	 * @param imageType the BufferedImage type, such as BufferedImage.TYPE_INT_ARGB (2).
	 */
	public static BufferedImage createBandImage(int memoryLimit, int pageHeight, int minHeight, int width,
			double scale, int step, int imageType) {
		int w = Math.max(1, width);
		int height = Math.max(1, pageHeight);
		if (memoryLimit > 0) {
			height = Math.min(height, (int) Math.min(Integer.MAX_VALUE, (long) memoryLimit / (4L * w)));
		}
		int min = (int) Math.ceil(minHeight * Math.max(scale, 1.0));
		height = Math.max(height, Math.min(min, Math.max(1, pageHeight)));
		if (step > 1 && height >= step) height -= height % step;
		return new BufferedImage(w, Math.max(1, height), imageType);
	}
}
