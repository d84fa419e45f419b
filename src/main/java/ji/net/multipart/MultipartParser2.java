package ji.net.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.http.HttpMessage;
import ji.fileio.DataChunk;
import ji.logging.jiLogger;
import app.util.StringUtil;

/**
 * Builds a tree of Part objects from a multipart stream. Every read goes through one DataChunk, so
 * headers and bodies are taken strictly in stream order and each step leaves the stream where the
 * next one starts.
 */
public class MultipartParser2 
{
	private BufferFactory readerFactory;
	private int bufferSize;
	private jiLogger logger;
	private String boundary;
	private Part rootPart;
	
	public MultipartParser2(BufferFactory readerFactory, jiLogger logger, String boundary)
	{
		this.readerFactory = readerFactory;
		// Size of each read in scanPart. A boundary or line break split across two reads still
		// matches, because the scan state is kept outside the read loop.
		this.bufferSize = 2048;
		this.logger = logger;
		this.boundary = boundary;
	}
	
	/**
	 * Reads the root part of a multipart message and, if requested, all of
	 * its sub-parts.
	 * 
	 * @param message  headers of the message.  If null, or if they carry no
	 * Content-Type boundary, the headers are read from the input stream.
	 * @param stream  The input stream being parsed.
	 * @param parseSubparts  true if the sub-parts should be parsed as well.
	 * @return the root part.
	 * @throws IOException
	 * @throws Exception
	 */
	public Part parse(HttpMessage message, InputStream stream, boolean parseSubparts) 
	throws IOException, Exception 
	{
		DataChunk reader = this.readerFactory.wrap(stream);
		// The root is stored before sub-parts are parsed, so getRootPart still returns it if
		// parseParts throws.
		this.rootPart = this.createPart(reader, message);			
		if (parseSubparts)
		{
			this.parseParts(this.rootPart, reader);
		}
	
		return this.rootPart;
	}
	
	public Part getRootPart() { return this.rootPart; }
	
	private Part parseParts(Part part, DataChunk r)
	throws Exception
	{
		if (part == null)
			throw new IllegalStateException("Invalid input stream content.  ");
		if (part.isMultipart())
		{
			String bd = part.getBoundary();
			boolean done = false;			
			Part child;
			// result of the last scan: 0 = none, 1 = last part read, 2 = next boundary already read
			int scanResult = 0;		
			do
			{
				done = false;
				/* Unless the boundary was already read, find the next boundary
				 * so the reader stream is positioned at the beginning of the
				 * next child. 
				 */
				if (scanResult == 2 ||
					this.readUntilBoundary(bd, r) != 1) 
				{				
					// scanPart only returns 1 or 2, so a 1 from the preamble scan means the
					// closing boundary or end of input came first and no child is read.
					scanResult = 0;
					// now read the child directly off the stream
					child = this.createPart(r, null);	
					if (child.isMultipart())
					{
						// add internal children recursively
						this.parseParts(child, r);
						// A multipart child is added here. A simple child is added below only
						// after its body is read. scanResult stays 0, so the next pass first scans
						// for this level's next boundary.
						part.addChild(child);
					}
					else
					{
						// headers read, now copy the part body into a buffer
						try
						{
							// A MultipartException from the size parameter or from the buffer
							// setup is rethrown as IllegalStateException.
							long ptsize = -1;
							if (child.getHeaders().hasParam("Content-Disposition", "size"))
								ptsize = child.getHeaders().getLongParam("Content-Disposition", "size");
							
							child.setParent(part);
							Buffer b = this.readerFactory.create(child, bd);
							if (ptsize != -1)
								this.readerFactory.writeChunk(child, ptsize, r);
							scanResult = this.scanPart(b, bd, r, ptsize);							
						}
						catch (MultipartException me)
						{
							throw new IllegalStateException("Input format invalid - content disposition size attribute: " + me.getMessage());
						}
					}
					if (scanResult != 0)
					{
						part.addChild(child);
					}
					// 1 means the closing boundary or end of input ended this child, so no further
					// siblings are read. 2 means the next child's headers come next on the stream.
					done = scanResult == 1;
				}
				else
					done = true;
			}
    		while (!done);		
		}
		
		return part;
	}
	
	/**
	 * Reads everything before the next boundary line, such as a preamble or a nested part's
	 * epilogue, into a buffer that is then discarded.
	 */
	private int readUntilBoundary(String boundary, DataChunk s)
	throws IOException
	{
		int lastPart = 0;
		Buffer preamble = this.readerFactory.create(null, boundary);
		try
		{
			lastPart = this.scanPart(preamble, boundary, s, -1);
		}
		finally
		{
			preamble.release();
		}
		return lastPart;
	}

	/**
	 * Copies the data of one part from the source into the buffer until the
	 * given boundary is found.  The line break and "--" in front of the
	 * boundary are not copied.
	 * 
	 * @return 1 if the final boundary was found or the input ended, 2 if
	 * 	further parts follow the boundary.
	 */
	private int scanPart(Buffer dst, String partBoundary, DataChunk src, long size)
	throws IOException
	{
		// 0 = boundary not found yet, 1 = final boundary found, 2 = boundary found, more parts follow
		int getNextPart = 0;
		int r;
		// The boundary is compared as bytes in the platform default charset.
		byte[] bndry = partBoundary.getBytes();
		byte[] b = new byte[this.bufferSize];
		// buffer used to look ahead in stream to find the boundary
		byte[] peek = new byte[bndry.length];
		// holds the line break and "--" that may come in front of a boundary
		byte[] prefix = new byte[4];
		/* -1 means no prefix being built now.  0+ means
		 * the position of the next valid character in the 
		 * prefix array
		 */
		int prefixState = 0;
		// number of boundary characters matched so far, -1 = not matching a boundary
		int boundaryPosition = -1;		
		// count of consecutive hyphens after the boundary, used to find the end of a mime archive
		int hyphenCount = 0;
		int nn;
	
		// Example with boundary "AB": input "xy\r\n--AB\r\nrest" writes "xy", drops "\r\n--AB",
		// skips to the '\n', pushes "rest" back and returns 2. With "--" right after "AB" it
		// returns 1. prefixState starts at 0, so a leading "--AB" with no line break before it
		// also matches.
		readLoop:
		while ((r = src.read(b)) != -1)
		{
			// current position in b
			int npos = 0;
			// start of the data in b not written yet
			int endPosition = 0;
			// endPosition resets for each read. Held-back bytes sit in prefix and peek, so a match
			// that spans two reads and then fails is still written out.
			scanLoop:
			while (npos < r)
			{
				if (getNextPart != 0)
				{
					// skip the rest of the boundary line
					do
					{
						// If the read ends before the '\n', the skip goes on in the next read,
						// because getNextPart stays set.
						if (npos >= r)
							continue scanLoop;
					}
					while (b[npos++] != '\n');
									
					// push back what was read after the boundary line
					if (npos < b.length)
						src.unread(b, npos, r - npos);
					break readLoop;					
				}
				if (boundaryPosition != -1)
				{
					// The byte after the boundary is consumed either way. With a CRLF line end it
					// is the '\r', and the skip loop then finds the '\n'.
					if (boundaryPosition == bndry.length)
					{
						// whole boundary matched, a following "--" marks the final boundary
						if (b[npos++] == '-')
						{
							// A single hyphen followed by another byte still counts as a plain
							// boundary.
							if (++hyphenCount == 2)
							{
								hyphenCount = 0;
								boundaryPosition = 0;
								getNextPart = 1;
							}
							continue;
						}
						// not the last part
						boundaryPosition = 0;
						getNextPart = 2;
						continue;
					}
					
					hyphenCount = 0;
					while (boundaryPosition < bndry.length && npos < r)
					{	
						if (bndry[boundaryPosition] == b[npos])
						{
							peek[boundaryPosition] = b[npos];
							++boundaryPosition;
							++npos;
							continue;
						}
						
						// not a boundary, write out what was held back
						if (prefixState != 0)
							dst.write(prefix, 0, prefixState);
						dst.write(peek, 0, boundaryPosition);
						// The mismatching byte is not consumed and is scanned again as data. A
						// '\r' there starts a new prefix.
						endPosition = npos;
						prefixState = -1;
						boundaryPosition = -1;
						break;
					}
					
					continue;
				}

				// Accepted prefixes are "\r", "\r\n", "\r\n-", and "-" only at the start of the
				// scan. "\r\n--" or a leading "--" starts boundary matching. Any other byte
				// flushes the prefix as data.
				if (prefixState != -1)
				{
					prefix[prefixState] = b[npos++];
					nn = 0;
					boolean dontSkipLastByte = false;
					switch (prefix[prefixState++])
					{
						case '\r':
							// A '\r' that is not the first byte flushes the earlier bytes and
							// restarts the prefix with itself. For example, "\r\n\r" writes "\r\n"
							// and keeps "\r".
							nn = prefixState != 1 ? 1 : 0;
							if (nn != 0)
							{
								// a new line may start here, keep only this '\r'
								prefixState--;
								dontSkipLastByte = true;
							}
							break;
						case '-':
							if (prefixState == 2)
							{
								if (prefix[0] != '-')
									nn = 1;
								else
								{
									// "--" at the start of the data
									boundaryPosition = 0;
								}
							}
							else if (prefixState == 4)
							{
								// "\r\n--"
								boundaryPosition = 0;
							}
							break;
						case '\n':
							// '\n' is kept only as the second byte.
							nn = prefixState != 2 ? 1 : 0;
							break;
						default:
							nn = 1;
							break;
					}
					
					if (nn != 0)
					{
						dst.write(prefix, 0, prefixState);
						// The prefix bytes were written from the prefix array, so endPosition
						// moves past them to keep them from being written again from b.
						endPosition = npos;
						if (dontSkipLastByte)
						{
							prefixState = 1;
							prefix[0] = '\r';
						}
						else
							prefixState = -1;
					}
					
					continue;
				}

				// copy up to the next <CR>, which may start a boundary line
				while (npos < r)
				{
					if (b[npos++] == '\r')
					{
						prefixState = 0;
						// Step back so the '\r' is left for the prefix logic and is not copied
						// here.
						npos--;
						break;
					}
				}

				nn = npos - endPosition;
				if (nn > 0)
				{
					dst.write(b, endPosition, nn);
					endPosition = npos;
				}					
			}
		}

		// After a break, r holds the last read count, not -1, so getNextPart is kept. If the
		// stream ends, the result is 1, even right after a boundary.
		dst.close();
		if (r == -1)
			getNextPart = 1;
		
		return getNextPart;
	}	
	
	
	/**
	 * Creates a new part from the given HTTP headers if they carry a 
	 * Content-Type with a boundary parameter, otherwise from the headers
	 * read off the input stream.  It does not add the part to the parent.  
	 */
	protected Part createPart(InputStream in, HttpMessage httpHeaders)
	{
		// holds the headers associated with the part
		Headers headers = null;
		// true if the headers have to be read from the input stream
		boolean readBoundary = true;
		
		// if there is no Content-Type, then we parse the headers from the input stream
		if (httpHeaders != null && httpHeaders.containsHeader("Content-Type"))
		{
			headers = new HeaderSet(this.logger);
			headers.loadFrom(httpHeaders);
			// Headers from the message are used only when their Content-Type carries a boundary.
			// Otherwise they are dropped and the headers come from the stream.
			readBoundary = !headers.hasParam("Content-Type", "boundary");
		}
		
		if (readBoundary)
		{
			headers = this.readHeaders(in);
		}
		
		// Every part gets this parser's boundary argument, not the boundary from its own headers.
		return new MultipartPart(headers, this.boundary);
	}
	
	/**
	 * Reads the header lines of a part from the input stream, joining folded
	 * lines.  Blank lines before the first header are skipped; the first blank
	 * line after a header ends the headers.
	 * @param in        data stream to read from.
	 */
	private final Headers readHeaders(InputStream in)
	{
		// header line being built
		String hl = null;
		String line;
		Headers headers;
		boolean noBoundary = false;
		
		headers = new HeaderSet(this.logger);
		while (true)
		{
			// Lines keep their line ends, so a folded header also holds the line break of each
			// joined line.
			line = this.readLine(in, true);
			// Stops at end of input even without a closing blank line. The pending header is still
			// added below.
			if (StringUtil.isEmptyString(line))
				break;

			// Blank lines before any header are skipped. The first one after a header is consumed
			// and ends the headers, which leaves the stream at the body.
			if (StringUtil.isOnlyNewlines(line))
			{
				if (noBoundary)
					break;
			}
			else
			{
				noBoundary = true;

				if (hl == null)
				{
					hl = line;
					line = null;
				}
				else if (line.startsWith(" ") || line.startsWith("\t"))
				{
					// folded line, append to the current header
					hl += line;
					line = null;
				}
				else
				{
					// done with one line, start a new header
					headers.add(new MimeHeader(hl, this.logger));
					hl = null;
				}
				
				if (line != null)
					hl = line;
			}
		}

		// add the last header
		if (hl != null)
		{
			headers.add(new MimeHeader(hl, this.logger));
		}
		
		return headers;
	}
	
	/**
	 * Read in one line from the provided stream.
     * 
	 * @param in                provides data to read from
	 * @param preserveLineEnd   true if the line should keep its line end; if false,
	 * 		<CR> characters are dropped and an empty line is returned as null.
	 * @return the line read from the data stream, or null if nothing was read.
	 */
	private final String readLine(InputStream in, boolean preserveLineEnd)
	{
		// Reads one byte at a time so nothing past the '\n' is taken from the shared stream. The
		// body that follows must stay unread for scanPart.
		byte[] buf = new byte[1];
		// store characters read from stream until a LF character
		ByteArrayOutputStream bytestream = null;
		String ret = null;
		int r = -1;
		
		try
		{
			if (preserveLineEnd)
			{
				while ((r = in.read(buf)) != -1)
				{
					if (bytestream == null)
						bytestream = new ByteArrayOutputStream();

					bytestream.write(buf[0]);
					// '\n' means end of the line found.
					if (buf[0] == '\n')
						break;
				}	
			}
			else
			{
				while ((r = in.read(buf)) != -1)
				{
					if (bytestream == null)
						bytestream = new ByteArrayOutputStream();	

					switch (buf[0])
					{					
						case '\n':
							break;
						case '\r':   // skip 
							continue;
						default:
							bytestream.write(buf[0]);
							continue;
					}	
					break;
				}
			}

			// bytestream stays null only when the first read hits end of input. toString decodes
			// with the platform default charset.
			if (bytestream != null)
			{
				bytestream.flush();
				ret = bytestream.toString();
				bytestream.close();

				if (!preserveLineEnd)
				{
					if (ret.length() == 0)
						ret = null;
				}
			}
		}
		catch (Exception e)
		{
			// A read error is logged and rethrown so it is not taken as the end of the headers.
			this.logger.log("ERROR", e);
			throw new IllegalStateException("Input stream read failed: " + e.getMessage(), e);
		}

		return ret;
	}
}
