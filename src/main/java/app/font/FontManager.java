package app.font;

import java.awt.Component;
import java.awt.Font;
import java.util.Locale;

import ji.font.api.FontService;
import ji.v1event.CompletionListener;

/**
 * Singleton whose methods all delegate to FontFactory. The constructor is private, so getInstance
 * is the only way to obtain it.
 */
public class FontManager implements FontService {
	static FontManager instance = null;

	private FontManager() {
	}

	public final Font createFont(String str, int i, int i2, CompletionListener completionListener, Object obj, String str2, boolean z) {
		// obj is cast to Component, so any other non-null type throws ClassCastException.
		return FontFactory.createFont(str, i, i2, completionListener, (Component) obj, str2, z);
	}

	public FontSpec resolveFont(CompletionListener completionListener, String str, String str2, boolean z) {
		return FontFactory.resolveFont(completionListener, str, str2, z);
	}

	public String findFontPath(String str, String str2) {
		return FontFactory.findFontPath(str, str2);
	}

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
	 * Answers through FontFactory.isRemote; isFontKnown below answers through isLocal.
	 */
	public boolean isFontAvailable(String str) {
		return FontFactory.isRemote(str);
	}

	public boolean isFontKnown(String str) {
		return FontFactory.isLocal(str);
	}

	public String getFontName(Font font, Locale locale) {
		return FontFactory.familyName(font, locale);
	}
}
