/*
 * Buffer base in which write(byte[]) delegates to the ranged write with offset 0 and the full
 * length.
 */
package ji.net.multipart;

import java.io.IOException;

public abstract class AbstractBuffer implements Buffer {

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public abstract void write(byte[] data, int pos, int len) throws IOException;
}
