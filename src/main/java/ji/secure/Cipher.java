package ji.secure;

/**
 * The viewer's own cipher for stored passwords and encrypted XML values. Its scheme is not part
 * of this code base, so it encodes and decodes nothing: every call refuses with a
 * SecurityException, and the callers keep the text as it was.
 */
public class Cipher {

    public Cipher() {
    }

    public byte[] encodeBytes(byte[] data, int offset, boolean text) {
        throw refused();
    }

    public byte[] decodeBytes(byte[] data, boolean text) {
        throw refused();
    }

    /** Encrypting form. */
    public byte[] process(byte[] data, int offset, boolean text) {
        throw refused();
    }

    /** Decrypting form. */
    public byte[] process(byte[] data, boolean text) {
        throw refused();
    }

    /**
     * The cipher holds no key material, so there is nothing to clear.
     */
    public void dispose() {
    }

    private static SecurityException refused() {
        return new SecurityException("The viewer's cipher is not available");
    }
}
