/*
 * Reads a TrueType collection file (one that starts with the tag "ttcf") and writes one of its
 * fonts out as a standalone font file. One RandomAccessFile is opened lazily by ensureOpen, shared
 * by the other methods and released by close2. getFontCount reads the font count once and caches
 * it. extractFont finds the chosen font's table directory, checks every table range, copies the
 * header and directory, then copies each table to a new 4-byte-aligned offset and patches that
 * entry's offset and checksum. The inner stream classes let the buffered stream copy work at
 * chosen file positions.
 */
package app.font;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import ji.fileio.FileHandle;
import ji.fileio.StreamUtils;
import app.util.FilePath;
import app.util.MimeTypes;

import valritor.logging.jiLogManager;

public class TrueTypeCollection
{
	private String filePath = null;

	private RandomAccessFile file = null;

	/**
	 * -1 means the count has not been read yet, or the last read failed.
	 */
	int fontCount = -1;

	private String loggerName;

	public TrueTypeCollection(String filePath, String loggerName)
	{
		this.filePath = filePath;
		this.loggerName = loggerName;
	}

	public static boolean isTtc(String path, String loggerName) throws Exception
	{
		InputStream stream = null;

		String extension = MimeTypes.extractExtension(path);

		// The extension is checked first, so a file with any other extension returns false without
		// being opened.
		if (extension != null && extension.toLowerCase().equals("ttc"))
		{
			try
			{
				if (FileHandle.exists(path, loggerName) && !FileHandle.isDirectory(path, loggerName))
				{
					stream = new FileInputStream(path);

					byte[] versionBuffer = new byte[4];

					// A file shorter than four bytes reaches the final return false.
					if (stream.read(versionBuffer, 0, 4) == 4)
					{
						String header = new String(versionBuffer, 0, 4);

						return (header.equals("ttcf"));
					}
				}
			}
			finally
			{
				if (stream != null)
					stream.close();
			}
		}

		return false;
	}

	public void close2()
	{
		try
		{
			if (file != null)
				file.close();
		}
		catch (IOException e)
		{
			jiLogManager.handleException(loggerName, e);
		}
	}

	public int getFontCount()
	{
		try
		{
			if (fontCount == -1)
			{
				ensureOpen();

				// The count sits at offset 8, after the 4-byte tag and the 4-byte version, and is
				// stored big-endian.
				fontCount = readInt(file, 8);
			}
		}
		catch (IOException e)
		{
			// Resetting to -1 makes the next call try again instead of caching the failure.
			fontCount = -1;
		}

		return fontCount;
	}

	private void ensureOpen() throws IOException
	{
		if (file == null)
		{
			file = new RandomAccessFile(filePath, "r");

			byte[] buffer = new byte[4];

			if (file.read(buffer, 0, 4) == 4)
			{
				String s = new String(buffer, 0, 4);

				// On a tag mismatch the file is closed and cleared, so a later call reopens and
				// checks it again.
				if (!s.equals("ttcf"))
				{
					file.close();
					file = null;

					throw new IOException("Not a TTC file");
				}
			}
		}
	}

	public void extractFont(int index, String filePath, String loggerId) throws IOException
	{
		int fontCount = getFontCount();

		// When the count is -1 this throws "Unable to determine font count". For any other count,
		// every index that gets inside this block fails the index test and throws. A negative
		// index with a positive count is rejected just below.
		if (fontCount <= 0 || index >= fontCount)
		{
			if (fontCount == -1)
				throw new IOException("Unable to determine font count");
			else if (index < 0 || index >= fontCount)
				throw new IOException("Invalid font index");

			return;
		}

		if (index < 0)
			throw new IOException("Invalid font index");

		ensureOpen();

		long fileLength = file.length();

		// The per-font offset table starts at 12 (tag, version and count, 4 bytes each), so index
		// 2 is read at 12 + 2*4 = 20.
		checkRange(3 * 4 + index * 4L, 4, fileLength);
		
		int fontBase = readInt(file, 3 * 4 + index * 4);

		// A font's offset table header is 12 bytes long, and the 16-bit table count sits at +4.
		checkRange(fontBase, 3 * 4, fileLength);
		
		short tables = readShort(file, fontBase + 4);

		// readShort sign-extends, so a count above 32767 comes back negative and is rejected here.
		if (tables < 0)
			throw new IOException("Invalid table count");

		// Each directory entry is 16 bytes: tag, checksum, offset and length, 4 bytes each.
		checkRange(fontBase + 12L, tables * 16L, fileLength);

		// fontBase + 12 = Directory entries
		// We have <tables> directory entries
		
		int newOffset = (3 * 4) + (tables * 4 * 4);
		
		int newTables = 0;
		long totalLength = newOffset;

		// This first pass checks every table and the total output size before the output file is
		// created, so a bad table throws before any output is written.
		for (short i = 0; i < tables; i++)
		{
			int offset = readInt(file, fontBase + 12 + i * 16 + 8);
			int length = readInt(file, fontBase + 12 + i * 16 + 12);

			checkRange(offset, length, fileLength);

			// This rounds up to a multiple of four, so a length of 13 counts as 16.
			totalLength = totalLength + ((length + 3L) & ~3L);

			if (totalLength > Integer.MAX_VALUE)
				throw new IOException("Font too large");
							
			newTables = newTables + ((length + 3) & 0xfffffffc);
		}		
		RandomAccessFile outfile = null;
		
		try
		{
			outfile = new RandomAccessFile(filePath, "rw");
			
			// The header and directory are copied unchanged. For 10 tables that is 12 + 160 = 172
			// bytes. Their offsets and checksums are overwritten in the loop below.
			copyRange(file,
					fontBase,
					outfile,
					0,
					3 * 4 + tables * 4 * 4);

			for (short i = 0; i < tables; i++)
			{			
				int offset = readInt(file, fontBase + 12 + i * 16 + 8);
				int length = readInt(file, fontBase + 12 + i * 16 + 12);
				
				// Entry i starts at 12 + 16*i in the new file, and its offset field is at +8.
				writeInt(outfile, 3 * 4 + i * 4 * 4 + 2 * 4, newOffset);
				copyRange(file, offset, outfile, newOffset, length);

				int paddedLength = (length + 3) & 0xfffffffc;
				int padding = paddedLength - length;

				// The gap up to the padded length is filled with zeros, so the checksum reads
				// zeros there. Each call writes four bytes, starting at successive byte positions.
				writeInts(outfile, newOffset + length, padding, 0);

				// The checksum is computed from the output file, so it covers the copied bytes
				// plus the zero padding. It is stored in the entry's field at +4.
				int checksum = computeChecksum(outfile, newOffset, length);
				writeInt(outfile, 3 * 4 + i * 4 * 4 + 4, checksum);
				newOffset = newOffset + paddedLength;
			}	
		}
		finally
		{
			if (outfile != null)
				outfile.close();
		}
	}

	private static void checkRange(long offset, long length, long fileLength) throws IOException
	{
		// The sum is done in long, so offset + length cannot wrap around.
		if (offset < 0 || length < 0 || offset + length > fileLength)
			throw new IOException("Invalid font table range");
	}

	/**
	 * Sums big-endian 32-bit words over the length rounded up to four, with int overflow wrapping.
	 * The file is read in chunks of at most 10000 bytes. The inner loop runs ceil(n/4) times for n
	 * bytes read: for n = 8, the counter goes 4, 0, -4, which gives two words.
	 */
	private final int computeChecksum(RandomAccessFile file, int offset, int length) throws IOException
	{
		int checksum = 0;

		int l = (length + 3) & 0xfffffffc;

		// A length of 0 gives an empty buffer, the outer loop is skipped and the result is 0.
		byte[] buffer = new byte[Math.min(10000, l)];

		file.seek(offset);

		while (l > 0)
		{
			int actualLength = file.read(buffer, 0, Math.min(10000, l));

			l = l - actualLength;
			actualLength -= 4;
			int p = 0;

			while (actualLength > -4)
			{
				checksum = checksum + bytesToInt(buffer, p);
				p = p + 4;
				actualLength -= 4;
			}
		}

		return checksum;
	}

	/**
	 * The value is written count times, starting at offset, offset+1, and so on, one byte apart.
	 */
	private final void writeInts(RandomAccessFile file, int offset, int count, int value)
			throws IOException
	{
		for (int i = 0; i < count; i++)
		{
			writeInt(file, offset + i, value);
		}
	}

	/**
	 * Scratch buffer shared by readInt, readShort and writeInt, and by every instance.
	 */
	static byte[] intBuffer = new byte[4];

	/**
	 * Writes the value big-endian after seeking to offset and checking that the file pointer
	 * actually landed there.
	 */
	private final void writeInt(RandomAccessFile file, int offset, int value) throws IOException
	{
		file.seek(offset);

		if (file.getFilePointer() != offset)
			throw new IOException("Failed to seek");

		intBuffer[0] = (byte) (value >>> 24);
		intBuffer[1] = (byte) (value >>> 16);
		intBuffer[2] = (byte) (value >>> 8);
		intBuffer[3] = (byte) (value);

		file.write(intBuffer, 0, 4);
	}

	private final void copyRange(RandomAccessFile source, int sourceOffset,
			RandomAccessFile target, int targetOffset, int length) throws IOException
	{
		BufferedInputStream input = new BufferedInputStream(new RandomAccessFileInput(source,
				sourceOffset), Math.min(10000, sourceOffset));

		OutputStream output = new BufferedOutputStream(new RandomAccessFileOutput(target,
				targetOffset), Math.min(10000, length));

		// Copies exactly length bytes. The streams are flushed but not closed, because
		// RandomAccessFileInput.close would close the shared source file.
		StreamUtils.copyLimited(input, output, 10000, length);

		output.flush();
	}

	public static final int bytesToInt(byte[] ba, int offset)
	{
		// Each byte is masked with 0xFF before shifting, so sign extension cannot spill into the
		// higher bytes.
		return ((0xFF & ba[offset]) << 24) | 
					((0xFF & ba[offset + 1]) << 16) | 
					((0xFF & ba[offset + 2]) << 8) | 
					((0xFF & ba[offset + 3]) );
	}

	public final int readInt(RandomAccessFile file, int offset) throws IOException
	{
		file.seek(offset);

		if (file.getFilePointer() != offset)
			throw new IOException("Failed to seek");

		if (file.read(intBuffer, 0, 4) == 4)
		{
			int b1 = intBuffer[0];
			int b2 = intBuffer[1];
			int b3 = intBuffer[2];
			int b4 = intBuffer[3];

			return ((0xFF & b1) << 24) | 
						((0xFF & b2) << 16) | 
						((0xFF & b3) << 8) | 
						((0xFF & b4) );
		}

		throw new IOException("Unable to read from file (EOF)");
	}

	public static final short readShort(RandomAccessFile file, int offset) throws IOException
	{
		file.seek(offset);

		if (file.getFilePointer() != offset)
			throw new IOException("Failed to seek");

		if (file.read(intBuffer, 0, 2) == 2)
		{
			int b1 = intBuffer[0];
			int b2 = intBuffer[1];

			// The cast to short keeps the high bit as the sign.
			return (short) (((0xFF & b1) << 8) | ((0xFF & b2)));
		}

		throw new IOException("Unable to read from file (EOF)");
	}

	public String getFileName()
	{
		return FilePath.fileName(this.filePath);
	}

	/**
	 * Reads from the RandomAccessFile's own file pointer, so any seek on that file also moves this
	 * stream.
	 */
	public final class RandomAccessFileInput extends java.io.InputStream
	{
		private RandomAccessFile file;

		private long length;

		private long markPos = 0;

		public RandomAccessFileInput(RandomAccessFile file, int offset) throws IOException
		{
			this(file);

			file.seek(offset);
			markPos = offset;
		}

		protected RandomAccessFileInput(RandomAccessFile file) throws IOException
		{
			this.length = file.length();
			this.file = file;
		}

		public int read() throws IOException
		{
			return file.read();
		}

		public int read(byte[] buffer) throws IOException
		{
			return file.read(buffer);
		}

		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			return file.read(buffer, offset, length);
		}

		public void close() throws IOException
		{
			file.close();
		}

		public int available()
		{
			try
			{
				long fp = file.getFilePointer();

				// This is the bytes left from the current pointer to the length captured at
				// construction.
				return (int) (length - fp);
			}
			catch (IOException e)
			{
				return -1;
			}
		}

		public void mark(int readLimit)
		{
			try
			{
				markPos = file.getFilePointer();
			}
			catch (IOException e)
			{
				throw new RuntimeException(e.toString());
			}
		}

		public boolean markSupported()
		{
			return true;
		}

		public void reset() throws IOException
		{
			file.seek(markPos);
		}

		public long skip(long n) throws IOException
		{
			// Only the low 32 bits of n are passed to skipBytes.
			return file.skipBytes((int) (n & 0xFFFFFFFFL));
		}
	}

	/**
	 * Writes at the RandomAccessFile's current pointer, which the constructor sets to the target
	 * offset.
	 */
	public class RandomAccessFileOutput extends OutputStream
	{
		private RandomAccessFile file;

		public RandomAccessFileOutput(RandomAccessFile file, int offset) throws IOException
		{
			this(file);
			file.seek(offset);
		}
		
		protected RandomAccessFileOutput(RandomAccessFile file)
		{
			this.file = file;
		}
		
		@Override
		public void write(int b) throws IOException
		{
			file.write(b);			
		}
		
		@Override
		public void write(byte[] bytes, int off, int len) throws IOException
		{
			file.write(bytes, off, len);
		}

		@Override		
		public void write(byte[] bytes) throws IOException
		{
			file.write(bytes);
		}
	}
}
