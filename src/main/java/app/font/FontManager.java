/*
 * Singleton FontService that forwards each call to a static FontFactory method. It keeps no state
 * of its own apart from the lazily created instance.
 */
package app.font;

import java.awt.Component;
import java.awt.Font;
import java.util.Locale;

import ji.font.api.FontService;
import ji.v1event.CompletionListener;

public class FontManager implements FontService {
	/**
	 * Package-visible and set only by getInstance.
	 */
	static FontManager instance = null;

	private FontManager() {
	}

	public final Font createFont(String family, int style, int size, CompletionListener owner, Object parent, String context, boolean caching) {
		// parent is cast to Component, so any other non-null type throws ClassCastException.
		return FontFactory.createFont(family, style, size, owner, (Component) parent, context, caching);
	}

	public FontSpec resolveFont(CompletionListener owner, String context, String family, boolean passthrough) {
		return FontFactory.resolveFont(owner, context, family, passthrough);
	}

	public String findFontPath(String context, String family) {
		return FontFactory.findFontPath(context, family);
	}

	/**
	 * Creates the instance on the first call; the class lock makes concurrent first calls share
	 * one instance.
	 */
	public static synchronized FontService getInstance() {
		FontManager fontManager;
		synchronized (FontManager.class) {
			if (instance == null) {
				instance = new FontManager();
			}
			fontManager = instance;
		}
		return fontManager;
	}

	/**
	 * Answers with FontFactory.isRemote for the family.
	 */
	public boolean isFontAvailable(String family) {
		return FontFactory.isRemote(family);
	}

	/**
	 * Answers with FontFactory.isLocal for the family.
	 */
	public boolean isFontKnown(String family) {
		return FontFactory.isLocal(family);
	}

	public String getFontName(Font font, Locale locale) {
		return FontFactory.familyName(font, locale);
	}
}
