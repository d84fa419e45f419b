/*
 * Holds one loaded font's image, raw bytes, glyph and cached tile sets and metrics in public
 * fields. release drops the references and frees both tile sets in two separately guarded steps,
 * so an exception while freeing the glyph set still lets the cached set be freed.
 */
package app.font;

import java.awt.Image;

import app.image.TileSet;

public class FontData {
	public Image image = null;
	public byte[] data = null;
	public TileSet cachedImage = null;
	public int flags = 0;
	public TileSet glyphImage = null;
	public String fontName = null;
	public String fontKey = null;
	public boolean ready = false;
	public int width = 0;
	public int height = 0;
	public int ascent = 0;
	public int descent = 0;
	public int advance = 0;
	public int baseline = 0;
	public int layer = 0;
	public boolean dirty = false;

	public final void release() {
		try {
			this.image = null;
			this.data = null;
			this.fontName = null;
			if (this.glyphImage != null) {
				// The tile set is released before its field is nulled, so a throwing release
				// leaves the field set.
				this.glyphImage.release(12);
				this.glyphImage = null;
			}
		} catch (Exception e) {
		}
		try {
			if (this.cachedImage != null) {
				this.cachedImage.release(0);
				this.cachedImage = null;
			}
		} catch (Exception e2) {
		}
	}

	public TileSet getImageHandle() {
		return this.glyphImage;
	}

	/**
	 * Drops only the byte array; the image, tile sets and metrics stay in place.
	 */
	public void clearData() {
		this.data = null;
	}
}
