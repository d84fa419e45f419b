package lorvarix.compound;

/**
 * Reading over a byte array.
 */
public class ByteArrayReader {

    protected final byte[] source;

    public ByteArrayReader(byte[] source) {
        this.source = source;
    }
}
