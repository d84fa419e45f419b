package lorvarix.filter.email.msg;

import lorvarix.compound.ByteArrayReader;

/**
 * Parsing helper over a byte array.
 */
public class ByteCursor extends ByteArrayReader
{
	/**
	 * Constructor.
	 * 
	 * @param source the bytes to read
	 */
	public ByteCursor(final byte[] source)
	{
		// All reading comes from ByteArrayReader; this class adds no behaviour.
		super(source);
	}

}
