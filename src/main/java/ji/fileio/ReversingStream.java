/*
 * Wraps a FileHandle so that reads and writes can swap the byte order of shorts and ints, and can
 * reverse the bits in each byte of block transfers, as the BYTE_ORDER and BIT_ORDER flags in mode
 * select. All instances share one 256-entry bit-reversal table, built on first construction. Block
 * reads reverse bits in the caller's buffer, while block writes reverse a copy. Single-byte, short
 * and int reads are never bit-reversed.
 */
package ji.fileio;

public class ReversingStream
{
	/**
	 * Flags may be combined: a mode of 3 both swaps byte order and reverses bits, and a mode of 0
	 * passes data through.
	 */
	public final static int BYTE_ORDER = 1;
	public final static int BIT_ORDER = 2;

	private static byte[] reverseTable = null;

	
	public
	ReversingStream(FileHandle source)
	throws Exception
	{
		initTable();

		if (this.source != null)
			detach();
			
		this.source = source;
		mode = 0;
	}

	/**
	 * Synchronized so that concurrent first constructions build the shared table only once; later
	 * calls see it non-null and return.
	 */
	private synchronized
	static void initTable()
	{
		if (reverseTable == null)
		{
			buildTable();
		}// end if
	}

	public
	ReversingStream(FileHandle source, int mode)
	throws Exception
	{
		initTable();

		if (this.source != null)
			detach();
			
		this.source = source;
		setMode(mode);
	}

	public final void
	detach()
	{
		source = null;
	}

	public
	final void
	setMode(int mode)
	throws Exception
	{
		this.mode = mode;
	}


	public
	final int
	getMode()
	{
		return mode;
	}


	public
	final int
	readByte()
	throws Exception
	{
		return source.readByte();
	}

	public
	final int
	readShort()
	throws Exception
	{
		int s = 0;
		// With BYTE_ORDER the first byte read is the low byte, otherwise the high byte; bytes 0x12
		// then 0x34 give 0x3412 or 0x1234.
		if ((mode & BYTE_ORDER) > 0)
			s = (source.readByte() + (source.readByte() << 8));
		else
			s = ((source.readByte() << 8) + source.readByte());
		return s;
	}
	public
	final void
	writeShort(int s)
	throws Exception
	{
		if ((mode & BYTE_ORDER) > 0)
			source.writeShort(swap16(s));
		else
			source.writeShort(s);
	}

	public
	final void
	writeInt(int i)
	throws Exception
	{
		if ((mode & BYTE_ORDER) > 0)
			source.writeInt(swap32(i));
		else
			source.writeInt(i);
	}

	private
	final int
	readWord()
	throws Exception
	{
		return ((readByte() << 8) + readByte());
	}

	public
	final int
	readInt()
	throws Exception
	{
		// The value is always assembled big-endian from four bytes, then all four are swapped when
		// BYTE_ORDER is set, so bytes 11 22 33 44 give 0x11223344 or 0x44332211.
		int i = ((readWord() << 16) + readWord());
		if ((mode & BYTE_ORDER) > 0)
			i = swap32(i);
		return i;
	}

	public
	final int
	read(byte[] b, int off, int len)
	throws Exception
	{
		try
		{
			int n = source.read(b, off, len);
			if ((mode & BIT_ORDER) > 0)
				decodeFrom(b, off, n);
			return n;
		} // end try
		catch(Exception e)
		{
			// Failures are reported as 0 bytes read rather than thrown.
			return 0;
		} // end catch
	}

	public
	final int
	read(byte[] b)
	throws Exception
	{
		try
		{
			int n = source.read(b);
			if ((mode & BIT_ORDER) > 0)
				decodeFrom(b, 0, n);
			return n;
		} // end try
		catch(Exception e)
		{
			return 0;
		} // end catch
	}

	public
	final void
	write(byte[] b)
	throws Exception
	{
		// Writes a bit-reversed copy so the caller's array keeps its original bits.
		if ((mode & BIT_ORDER) > 0)
			source.write(decode(b));
		else
			source.write(b);
	}

	public
	final void
	write(byte[] b, int off, int len)
	throws Exception
	{
		if ((mode & BIT_ORDER) > 0)
			source.write(decodeRange(b, off, len));
		else
			source.write(b, off, len);
	}

	public
	final void
	seek(long where)
	throws Exception
	{
		try
		{
			// Seek failures are ignored and not reported to the caller.
			source.seek(where);
		} // end try
		catch(Exception e)
		{
		} // end catch
	}

	public
	final long
	getPosition()
	throws Exception
	{
		return source.getPosition();
	}

	public
	final long
	getLength()
	throws Exception
	{
		return source.length();
	}

	public final void
	finalize()
	{
		try
		{
			// detach the file handle if it is still active.
			detach();
		} // end try
		catch(Exception e2)
		{
			// ignore.
		} // end try
	}


	/* take an int 0xWWxx and make it 0xxxWW. */
	public final int
	swap16(int word)
	{
		// Example: 0x1234 becomes 0x3412. Bits above 16 in word are dropped.
		return ((word & 0xff) << 8) + ((word >> 8) & 0xff);
	}


	/**
	 * Swaps each 16-bit half and exchanges the halves: 0x11223344 gives w1 0x4433 and w2 0x2211,
	 * combined as 0x44332211; masking after the shift discards sign-extension bits.
	 */
	private final int
	swap32(int word)
	{
		int w1 = swap16(word & 0xffff);
		int w2 = swap16((word >> 16) & 0xffff);
		w1 <<= 16;
		w1 += w2;
		return w1;
	}


	private final void
	decodeFrom(byte[] b, int off, int len)
	{
		// Only the len bytes read are reversed; none for a count of -1 at the end of input.
		for (int n = off; n < off + len; n++)
		{
			// Masking turns a negative byte such as 0xF0 into index 240 instead of -16.
			int p = b[n] & 0xff;
			b[n] = reverseTable[p];
		}
	}

	private final
	byte[] decode(byte[] b)
	{
		byte[] result = new byte[b.length];

		for (int n = 0; n < b.length; n++)
		{
			int p = b[n] & 0xff;
			result[n] = reverseTable[p];
		}
		return result;
	}

	private final
	byte[] decodeRange(byte[] b, int off, int len)
	{
		byte[] result = new byte[len];
		int offs = off + len;
		
		for (int n = off; n < offs; n++)
		{
			int p = b[n] & 0xff;
			// The output index is n - off, so the copy starts at 0 and holds exactly len bytes.
			result[n-off] = reverseTable[p];
		}
		return result;
	}

	/* build the table mapping each byte to its bit-reversed value. */
	private static final void
	buildTable()
	{
		byte[] table = new byte[256];
		if (table != null)
		{
			for (int n = 0; n < 256; n++)
			{
				// Moves bit i of n to bit 7 - i, so 0x01 maps to 0x80 and 0x0F to 0xF0.
				int value = ((n & 1) << 7);
				value += (((n >> 1) & 1) << 6);
				value += (((n >> 2) & 1) << 5);
				value += (((n >> 3) & 1) << 4);
				value += (((n >> 4) & 1) << 3);
				value += (((n >> 5) & 1) << 2);
				value += (((n >> 6) & 1) << 1);
				value += ((n >> 7) & 1);
				table[n] = (byte)value;
			}// end for
		}// end if
		reverseTable = table;
	}

	private FileHandle source = null;
	private int mode = 0;
}
