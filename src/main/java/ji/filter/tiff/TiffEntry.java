/*
 * Holds one TIFF field, its tag, type, count and packed raw value, with values filled in later by
 * TiffValueReader, and resolves a display name for the tag from Messages.
 */
package ji.filter.tiff;

import app.awt.ObjectList;
import version.res.Messages;

public class TiffEntry {

	public int tag, type, count, rawValue, valueOffset;
	public int extra1, extra2, extra3;
	/**
	 * Set by TiffValueReader to an Integer[], Double[], Double, String or one-path String[],
	 * depending on type and tag.
	 */
	public Object values;
	public int numerator;
	public int denominator;
	static ObjectList tagNameTable = null;
	static String[] tagNameStrings = null;
	String name = null;
	public int index;
	public boolean resolved;

	@Override
	public String toString() {
		return tag + "-" + type + "/" + valueOffset;
	}

	public TiffEntry() {
		tag = 0;
		type = 0;
		count = 0;
		rawValue = 0;
		valueOffset = 0;
		extra1 = extra2 = extra3 = 0;
		values = null;
		numerator = 0;
		denominator = 0;
		name = null;
		index = 0;
		resolved = false;
	}

	/**
	 * Caches the first non-null name, so later calls return it whatever language they pass.
	 */
	public final String getTagName(String language) {
		if (name == null) name = lookupTagName(tag, language);

		return name;
	}

	/**
	 * Four tags map straight to fixed message numbers; others come from a static table built once,
	 * the i-th entry of TiffTable.knownTags taking message 874 + i, in the language of the call
	 * that builds it. Unknown tags and any exception give null.
	 */
	public static final String lookupTagName(int tag, String language) {
		String name = null;

		try {
			switch (tag) {
			case 332:
				return Messages.getString(1520, language);
			case 512:
				return Messages.getString(1169, language);
			case 515:
				return Messages.getString(1170, language);
			case 530:
				return Messages.getString(1171, language);
			}

			if (tagNameTable == null) {
				tagNameTable = new ObjectList("jiFilterTIFFTagNames");

				if (tagNameStrings == null) {
					tagNameStrings = new String[TiffTable.knownTags.length];

					for (int i = 0; i < tagNameStrings.length; i++) tagNameStrings[i] = Messages.getString(874 + i, language);
				}

				for (int i = 0; i < TiffTable.knownTags.length; i++) {
					try {
						tagNameTable.put("" + TiffTable.knownTags[i], tagNameStrings[i]);
					}
					catch (Exception ignored) {
					}
				}
			}

			name = (String) tagNameTable.get("" + tag);
		}
		catch (Exception ignored) {
		}

		return name;
	}

	public TiffEntry(int tag) {
		this();
		this.tag = tag;
	}

	/**
	 * The int goes to valueOffset, not values, and count stays 0.
	 */
	public TiffEntry(int tag, int type, int values) {
		this();

		this.tag = tag;
		this.type = type;

		valueOffset = values;
	}

	public TiffEntry(int tag, int type, Integer[] values) {
		this();

		this.tag = tag;
		this.type = type;
		this.values = values;
		count = values.length;
	}

	public TiffEntry(int tag, int type, int v1, int v2, int v3) {
		this();
		this.tag = tag;
		this.type = type;
		Integer[] values = new Integer[3];

		values[0] = new Integer(v1);
		values[1] = new Integer(v2);
		values[2] = new Integer(v3);
		this.values = values;
		count = 3;
	}

}
