/*
 * Mutable description of a font request: family, original and current size, style flags, an
 * optional resolved Font and a cacheable mark. matches is a loose comparison that ignores family
 * case, lets a null family on either side pass, compares the Font only when the argument has one,
 * and ignores cacheable. equals is strict: the family must match exactly and cacheable is
 * included.
 */
package app.font;

import java.awt.Font;

public class FontSpec {
	public int originalSize = 0;
	public int size = 0;
	public String family = null;
	public boolean bold = false;
	public boolean italic = false;
	public boolean smoothing = true;
	public boolean outlined = false;
	public boolean shadowed = false;
	public Font font = null;
	public boolean cacheable = false;

	public FontSpec() {
	}

	/**
	 * originalSize starts equal to size; outlined, shadowed and cacheable stay false and font
	 * stays null.
	 */
	public FontSpec(String family, int size, boolean bold, boolean italic, boolean smoothing) {
		this.family = family;
		this.size = size;
		this.originalSize = this.size;
		this.bold = bold;
		this.italic = italic;
		this.smoothing = smoothing;
	}

	public FontSpec(String family, int size, boolean bold, boolean italic, boolean smoothing, Font font) {
		this.family = family;
		this.size = size;
		this.originalSize = this.size;
		this.bold = bold;
		this.italic = italic;
		this.smoothing = smoothing;
		this.font = font;
	}

	/**
	 * Clears only family and font; sizes and flags are kept.
	 */
	public void reset() {
		this.family = null;
		this.font = null;
	}

	public final void setStyleFlags(boolean outlined, boolean shadowed) {
		this.outlined = outlined;
		this.shadowed = shadowed;
	}

	public final boolean hasFont() {
		return this.font != null;
	}

	@Override
	public final String toString() {
		// For example "arial:84:84:false:false:true, font=<null>".
		return this.family + ":" + this.originalSize + ":" + this.size + ":" + this.bold + ":" + this.italic + ":" + this.smoothing + ", font=<" + this.font + ">";
	}

	/**
	 * The Font reference is shared, not duplicated.
	 */
	public final FontSpec copy() {
		FontSpec fontSpec = new FontSpec();
		fontSpec.originalSize = this.originalSize;
		fontSpec.size = this.size;
		fontSpec.family = this.family;
		fontSpec.bold = this.bold;
		fontSpec.italic = this.italic;
		fontSpec.smoothing = this.smoothing;
		fontSpec.font = this.font;
		fontSpec.outlined = this.outlined;
		fontSpec.shadowed = this.shadowed;
		fontSpec.cacheable = this.cacheable;
		return fontSpec;
	}

	public boolean matches(FontSpec fontSpec) {
		if (fontSpec != null) {
			boolean z = true;
			// A null family on either side does not fail the check.
			if (!(fontSpec.family == null || this.family == null || fontSpec.family.toLowerCase().equals(this.family.toLowerCase()))) {
				z = false;
			}
			if (fontSpec.font != null) {
				if (this.font == null) {
					z = false;
				} else if (!this.font.equals(fontSpec.font)) {
					z = false;
				}
			}
			// The hasFont comparison also rejects a pair where only this spec holds a Font, which
			// the block above does not cover.
			if (z && fontSpec.originalSize == this.originalSize && fontSpec.size == this.size && fontSpec.bold == this.bold && fontSpec.italic == this.italic && fontSpec.smoothing == this.smoothing && fontSpec.outlined == this.outlined && fontSpec.shadowed == this.shadowed && fontSpec.hasFont() == hasFont()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FontSpec fontSpec = (FontSpec) obj;
		if (this.bold != fontSpec.bold) {
			return false;
		}
		if (this.cacheable != fontSpec.cacheable) {
			return false;
		}
		if (this.originalSize != fontSpec.originalSize) {
			return false;
		}
		if (this.font == null) {
			if (fontSpec.font != null) {
				return false;
			}
		} else if (!this.font.equals(fontSpec.font)) {
			return false;
		}
		if (this.family == null) {
			if (fontSpec.family != null) {
				return false;
			}
		} else if (!this.family.equals(fontSpec.family)) {
			return false;
		}
		if (this.size != fontSpec.size) {
			return false;
		}
		if (this.italic != fontSpec.italic) {
			return false;
		}
		if (this.smoothing != fontSpec.smoothing) {
			return false;
		}
		if (this.outlined != fontSpec.outlined) {
			return false;
		}
		return this.shadowed == fontSpec.shadowed;
	}
}
