package app.annotate;

import java.awt.Color;

/**
 * Stamp and selection defaults, and the annotation type named in a stamp specification.
 */
public class StampTypes {

	/**
	 * The selection colour a section gets unless it gives SELECTCOLOR; null leaves the viewer's.
	 */
	public static Color defaultSelectColor = null;

	/**
	 * The selector a section gets unless it gives SELECTOR; null leaves the viewer's.
	 */
	public static String defaultSelector = null;

	private StampTypes() {
	}

	/**
	 * The type code for a type keyword such as "rectangle" or "TEXT" (AnnotationParser.typeKeyword),
	 * or -1 for any other text.
	 */
	public static int parseType(String name) {
		if (name != null) {
			String trimmed = name.trim();
			for (int type = 1;type <= 20;type++) {
				String keyword = AnnotationParser.typeKeyword(type);
				if (keyword != null && keyword.equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		return -1;
	}
}
