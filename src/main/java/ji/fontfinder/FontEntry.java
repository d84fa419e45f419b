package ji.fontfinder;

/**
 * Data structure for storing font info from config file (XML)
 */
public class FontEntry {
	/**
	 * The family name is the lower-cased map key. An empty file string means no file is defined
	 * for that style.
	 */
	protected String familyName;
	protected String normalFile, boldFile, italicFile, boldItalicFile, substituteFile;
}
