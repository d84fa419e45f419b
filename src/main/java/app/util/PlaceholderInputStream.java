package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Filter stream that replaces ${key} with the resolved value's UTF-8 bytes. Unresolved
 * placeholders pass through unchanged.
 */
public class PlaceholderInputStream extends FilterInputStream
{
	private Substitution[] substitutions;
    private Resolver resolver;
	
	private ArrayList buffer;
	private int bufferPos;
	private int pendingByte = -1;

	/**
	 * Upper bound on bytes scanned after "${"; longer keys are replayed raw.
	 */
	private final int MAX_NAME_LENGTH = 50;

    char[] placeholderPrefix = { '$', '{' };

    public static class Substitution {
        String key;
        String value;
    }

    public interface Resolver {
        public String resolve(String key);
    }

	public PlaceholderInputStream(InputStream input, Resolver r) {
		super(input);
		buffer = new ArrayList(MAX_NAME_LENGTH);
        resolver = r;
	}

	/**
	 * Clears and rewinds once drained. The offsets used for "}" assume a placeholder starts at
	 * index 0.
	 */
	private boolean hasBuffered() {
		if (buffer == null || bufferPos >= buffer.size()) {
			if (buffer != null) buffer.clear();
			bufferPos = 0;
			return false;
		}
		return true;
	}

	private int nextBuffered() {
		if (buffer == null || bufferPos >= buffer.size()) {
			if (buffer != null) buffer.clear();
			bufferPos = 0;
			return -1;
		} 
		return ((Integer)buffer.get(bufferPos++)).intValue();
	}

	/**
	 * Reads byte by byte through read() so substitutions apply. Returns -1 only when nothing was
	 * read, and 0 when size is 0.
	 */
	public int read(byte buffer[], int start, int size) throws IOException {
        int count = 0;
        int i = start;

        while (size-- > 0) {
            int nextVal = read();

            if (nextVal == -1) {
                return count == 0 ? -1 : count;
            }

            buffer[i++] = (byte) nextVal;
            ++count;
        }

        return count;
    }

	public int read() throws IOException
	{	
		// if we have buffered values, return the first one.
		if (hasBuffered()) return nextBuffered();

		int b = pendingByte != -1 ? pendingByte : super.read();
		pendingByte = -1;

		if (b == placeholderPrefix[0]) { // $
			// possible property substitution
			b = -1;
			buffer.add(new Integer(placeholderPrefix[0])); // $
			int c = super.read();
			buffer.add(new Integer(c));
			if (c == placeholderPrefix[0]) { // $
				// this '$' may start a placeholder; scan it on the next read
				buffer.remove(buffer.size() - 1);
				pendingByte = c;
			} else if (c != placeholderPrefix[1]) { // {
				// not a placeholder start. do nothing.
			} else {
				// we assume every character until a closing '}' is the key to an available property
				int i = 0;
				int next;
				scan:
				while (i++ < MAX_NAME_LENGTH && (next=super.read()) != -1) {
					buffer.add(new Integer(next));
					switch (next) {
					case '\r':
					case '\n':
						// keys don't have newline characters. up to the user of this class to judge if
						// the resulting buffer is valid property before re-reading it.
						break scan;
					case '}':
						// we have a range
						byte[] bb = new byte[buffer.size()-3]; // -3 to exclude open/close brackets
						int bbi = 0;
						for (int ii=2; ii < buffer.size() - 1; ++ii) { // starting at 2 to skip the opening ${
							bb[bbi++] = (byte)((Integer)buffer.get(ii)).intValue();
						}						
                        // A resolved value replaces the whole buffer, including "${" and "}".
                        String value = resolve(new String(bb, "utf8"));
                        if (value != null) {
                            fillBuffer(value);
                            if (buffer.isEmpty()) return read();
                        }
                        // else the bytes in the buffer are simply read
						break scan;
					}
				}
			} 			
		}
		if (b != -1) return b;
		if (hasBuffered()) return nextBuffered();
		return -1;
	}

    /**
     * The resolver wins. Substitution keys are only consulted when it gives null, and they compare
     * case-insensitively.
     */
    private String resolve(String name) {
        if (resolver != null) {
            String resolved = resolver.resolve(name);

            if (resolved != null) {
                return resolved;
            }
        }

        if (substitutions != null) {
            Substitution s;

            for (int i=0; i < substitutions.length; ++i) {
                s = substitutions[i];

                if (s.key.toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH))) {
                    return s.value;
                }
            }
        }

        return null;
    }

	/**
	 * Replaces the buffered placeholder bytes with the string's UTF-8 bytes.
	 */
	private void fillBuffer(String key) {
        if (key != null) {
            try {
                byte[] b = key.getBytes("utf8");
                buffer.clear();
                for (int i=0; i < b.length; ++i) {
                    // unsigned, as read() must return 0..255
                    buffer.add(new Integer(b[i] & 0xFF));
                }
            } catch (UnsupportedEncodingException e) {
                // getBytes runs before clear, so on failure the raw placeholder bytes are still
                // replayed.
                e.printStackTrace();
            }
        }
    }
}
