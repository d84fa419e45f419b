/*
 * Decodes the value of a TiffEntry for a TiffImage. Small values come out of rawValue, with bit 0
 * of target.flags choosing which end is first. Larger values are read from the stream at offset
 * rawValue, and the stream is then sought back to where it was. Results go into entry.values, with
 * a rational's parts kept in numerator and denominator. Byte arrays of one tag and long int arrays
 * pass through files from a CacheDirectory created on first need.
 */
package ji.filter.tiff;

import app.awt.ObjectList;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.ReversingStream;

public class TiffValueReader {

	/**
	 * Receives the path of each file written for tag 32932.
	 */
	private ObjectList store = null;
	private CacheDirectory cache = null;
	private String name = null;
	/**
	 * When set, out-of-line values are read only for tags listed in TiffTable.knownTags.
	 */
	private boolean knownOnly = false;
	/**
	 * Parts of the most recent rational read with a positive denominator.
	 */
	public int numerator = 0;
	public int denominator = 0;

	public TiffValueReader(CacheDirectory cacheDir, ObjectList objectStore, boolean loadKnownOnly, String imageName) {
		cache = cacheDir;
		store = objectStore;
		knownOnly = loadKnownOnly;
		name = imageName;
	}

	public Object value = null;

	public final void readValue(ReversingStream in, TiffEntry entry, TiffImage target) throws Exception {
		// values of up to four bytes are packed into rawValue itself
		if (entry.count * TiffTable.typeSizes[entry.type] <= 4) {
			switch (entry.type) {
			case 1:
			case 7:
				// Byte types keep the count-th byte in the chosen order: for rawValue 0x11223344
				// with bit 0 clear, count 1 gives 0x11 and count 3 gives 0x33; with it set, count
				// 1 gives 0x44 and count 3 gives 0x22.
				if ((target.flags & 1) == 0) switch (entry.count) {
				case 2:
					entry.valueOffset = (entry.rawValue >> 16) & 0xFF;
					break;
				case 3:
					entry.valueOffset = (entry.rawValue >> 8) & 0xFF;
					break;
				case 4:
					entry.valueOffset = entry.rawValue & 0xFF;
					break;
				default:
					entry.valueOffset = (entry.rawValue >> 24) & 0xFF;
					break;
				}
				else
					switch (entry.count) {
					case 2:
						entry.valueOffset = (entry.rawValue >> 8) & 0xFF;
						break;
					case 3:
						entry.valueOffset = (entry.rawValue >> 16) & 0xFF;
						break;
					case 4:
						entry.valueOffset = (entry.rawValue >> 24) & 0xFF;
						break;
					default:
						entry.valueOffset = entry.rawValue & 0xFF;
						break;
					}
				break;
			case 3:
				// For shorts, rawValue 0x00020001 with bit 0 set gives {1, 2} for count 2 and 1
				// otherwise; with it clear, {2, 1} and 2.
				if ((target.flags & 1) > 0) switch (entry.count) {
				case 2:
					entry.values = new Integer[2];
					((Integer[]) entry.values)[0] = new Integer(entry.rawValue & 0xFFFF);
					((Integer[]) entry.values)[1] = new Integer((entry.rawValue >> 16) & 0xFFFF);
					break;
				default:
					entry.valueOffset = entry.rawValue & 0xFFFF;
					break;
				}
				else
					switch (entry.count) {
					case 2:
						entry.values = new Integer[2];
						((Integer[]) entry.values)[0] = new Integer((entry.rawValue >> 16) & 0xFFFF);
						((Integer[]) entry.values)[1] = new Integer(entry.rawValue & 0xFFFF);
						break;
					default:
						entry.valueOffset = (entry.rawValue >> 16) & 0xFFFF;
						break;
					}
				break;
			default:
				entry.valueOffset = entry.rawValue;
				break;
			}
		}
		else {
			// Unknown tags are skipped here, leaving entry.values as it was.
			if (knownOnly) {
				for (int i = 0; i < TiffTable.knownTags.length; i++) if (TiffTable.knownTags[i] == entry.tag) {
					storeValue(in, entry);

					break;
				}
			}
			else storeValue(in, entry);
		}
	}

	/**
	 * Clears value first, so a read that returns early stores null in entry.values.
	 */
	private final void storeValue(ReversingStream in, TiffEntry entry) throws Exception {
		value = null;
		readRawValues(in, entry);

		if (numerator > 0) {
			entry.numerator = numerator;
			entry.denominator = denominator;
		}

		entry.values = value;
	}

	private final Object readRawValues(ReversingStream in, TiffEntry entry) throws Exception {
		long offset = in.getPosition();

		// These early returns happen before any seek, so the stream position is left unchanged.
		if (entry.rawValue < 0) return null;

		if (entry.count < 0 || (long) entry.count * TiffTable.typeSizes[entry.type] > Integer.MAX_VALUE) {
			this.value = null;

			return null;
		}

		in.seek((long) entry.rawValue);

		switch (entry.type) {
		case 1:
		case 7: {
			Object[] values = null;

			// Bytes of tag 32932 go to a new cache file whose path becomes the single value and is
			// added to store.
			if (entry.tag == 32932 && store != null) {
				values = new String[1];

				byte[] content = new byte[entry.count];

				in.read(content);

				if (cache == null) cache = CacheDirectory.getInstance(name);

				String path = cache.createPath("tt", true);
				FileHandle fileOut = new FileHandle(path, true, false, 0, name);

				fileOut.write(content);
				fileOut.close();
				values[0] = path;
				store.add(path);
			}
			else {
				values = new Integer[entry.count];

				for (int value = 0; value < entry.count; value++) values[value] = new Integer(in.readByte());
			}

			this.value = values;

			break;
		}
		case 2: {
			int length = TiffTable.typeSizes[entry.type];
			byte[] buffer = new byte[entry.count * length];

			in.read(buffer, 0, buffer.length);

			// Decoded with the platform default charset; trim drops leading and trailing
			// characters at or below space, including NUL padding.
			this.value = (new String(buffer)).trim();

			break;
		}
		case 3: {
			Integer[] values = new Integer[entry.count];

			for (int value = 0; value < values.length; value++) values[value] = new Integer(in.readShort());

			this.value = values;

			break;
		}
		case 4: {
			boolean copyLocal = true;
			String path = null;
			FileHandle fileOut = null;
			FileHandle fileIn = null;

			// large arrays are staged through a temporary file
			if (entry.count > 100) try {
				if (cache == null) cache = CacheDirectory.getInstance(name);

				path = cache.createTempPath();
				byte[] buffer = new byte[entry.count * 4];
				fileOut = new FileHandle(path, true, false, 0, name);

				in.read(buffer);
				fileOut.write(buffer);
				fileOut.close();
				fileOut = null;

				fileIn = new FileHandle(path, false, true, buffer.length, name);
				ReversingStream ws = new ReversingStream(fileIn);

				ws.setMode(in.getMode());

				Integer[] values = new Integer[entry.count];

				for (int value = 0; value < values.length; value++) values[value] = new Integer(ws.readInt());

				this.value = values;

				ws.detach();
				fileIn.close();
				fileIn = null;
				FileHandle.delete(path, name);

				copyLocal = false;
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					if (fileOut != null) fileOut.close();
					if (fileIn != null) fileIn.close();
					if (path != null) FileHandle.delete(path, name);
				}
				catch (Exception x) {
				}
				in.seek((long) entry.rawValue);
			}

			if (copyLocal) {
				Integer[] values = new Integer[entry.count];

				for (int value = 0; value < values.length; value++) values[value] = new Integer(in.readInt());

				this.value = values;
			}

			break;
		}
		// Every remaining type is read as one pair of ints: n = 300, d = 1 gives 300.0 and records
		// both parts, while d of 0 or below gives n alone and leaves numerator unchanged.
		default:
			int n = in.readInt();
			int d = in.readInt();
			double v = (double) n;

			if (d > 0) {
				v = (double) n / (double) d;
				numerator = n;
				denominator = d;
			}

			this.value = new Double(v);

			// A RATIONAL or SRATIONAL field of several values keeps them all, the first as read
			// above; one value stays a Double, which TiffReader reads a resolution from.
			if ((entry.type == 5 || entry.type == 10) && entry.count > 1) {
				Double[] values = new Double[entry.count];

				values[0] = new Double(v);
				for (int value = 1; value < values.length; value++) {
					n = in.readInt();
					d = in.readInt();
					values[value] = new Double((d > 0) ? (double) n / (double) d : (double) n);
				}

				this.value = values;
			}
		}

		// Restores the position saved on entry so the caller keeps reading where it left off.
		in.seek(offset);

		return value;
	}

}
