/*
 * Contract for a single MIME header: a name, a value, and parameters that are added with addParam
 * and read with getParam. writeTo writes the header to a stream.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a MIME header
 */
public interface Header {

    public abstract void addParam(String name, String value);

    public abstract boolean isValid();

    public abstract String getName();

    public abstract String getValue();

    public abstract String getRawValue();

    public abstract boolean matchesValue(String value);

    public abstract String getParam(String key);

    public abstract void writeTo(OutputStream out) throws IOException;

}
