/*
 * Parses a MIME multipart body from a stream into a tree of parts. readBody wraps the stream in a
 * DataChunk from the handler and builds the top part from the message headers or from header lines
 * in the stream. When asked, it then walks the children with parseParts, which alternates between
 * reading a child's header block with createPart and copying its content into a handler-made
 * Buffer with scanPartData. Nested multiparts recurse on the same DataChunk. Bytes read past a
 * boundary line are pushed back with unread so the next header read starts in the right place.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.http.HttpMessage;
import ji.fileio.DataChunk;
import ji.logging.jiLogger;
import ji.net.multipart.Buffer;
import ji.net.multipart.HeaderSet;
import ji.net.multipart.Headers;
import ji.net.multipart.MimeHeader;
import ji.net.multipart.MultipartException;
import ji.net.multipart.MultipartPart;
import ji.net.multipart.Part;
import app.util.StringUtil;

public class MultipartReader {

	private BufferedMultipartHandler factory;
	/**
	 * Size of each chunk scanPartData reads; a boundary match can span two chunks.
	 */
	private int bufferSize;
	private String encoding;
	/**
	 * Last top-level part built by readBody, returned by getBody; null before the first call.
	 */
	private Part body;
	private jiLogger logger;

	public MultipartReader(BufferedMultipartHandler factory, jiLogger logger, String encoding) {
		this.factory = factory;
		bufferSize = 2048;
		this.logger = logger;
		this.encoding = encoding;
	}

	/**
	 * When loadData is false only the top part's headers are read, and the stream is left at the
	 * start of its content.
	 */
	public Part readBody(HttpMessage mh, InputStream in, boolean loadData) throws IOException, Exception {
		DataChunk buf = factory.createInput(in);
		body = createPart(buf, mh);
		if (loadData)
			parseParts(body, buf);
		return body;
	}

	public Part getBody() {
		return body;
	}

	/* reads the children of a multipart part, recursing into nested multiparts */
	private Part parseParts(Part parent, DataChunk buf) throws Exception {
		if (parent == null)
			throw new IllegalStateException("Invalid input stream content.  ");
		if (!parent.isMultipart())
			return parent;
		String boundary = parent.getBoundary();

		// 0 means skip to the next boundary first, 2 means a boundary was just consumed so headers
		// follow, and 1 means the closing boundary or the end of input was reached.
		int finished = 0;
		while (finished != 1) {
			if (finished != 2) {
				// Discards the preamble, or the parent data after a nested multipart's closing
				// boundary.
				finished = skipToBoundary(boundary, buf);
			}

			if (finished == 1)
				continue;

			finished = 0;

			// Passing null forces the child's headers to be read from the stream.
			Part child = createPart(buf, null);
			if (child.isMultipart()) {
				parseParts(child, buf);
				parent.addPart(child);
			} else {
				try {
					Buffer part_buf = factory.createBuffer(child, boundary);
					long size = -1;

					// A size parameter lets the handler allocate storage before the data is
					// copied.
					if (child.getHeaders().hasParameter("Content-Disposition", "size")) {
						size = child.getHeaders().getLongParameter("Content-Disposition", "size");
						factory.allocate(child, size, buf);
					}

					finished = scanPartData(part_buf, boundary, buf, size);
				} catch (MultipartException e) {
					throw new IllegalStateException("Input format invalid - content disposition size attribute: " + e.getMessage());
				}

				if (finished != 0)
					parent.addPart(child);
			}
		}

		return parent;
	}

	/* reads past the next boundary, discarding the data before it */
	private int skipToBoundary(String boundary, DataChunk in) throws IOException {
		// A sink with no part, discarded once the boundary is passed.
		Buffer b = factory.createBuffer(null, boundary);
		int r = scanPartData(b, boundary, in, -1);
		b.discard();
		return r;
	}

	/*
	 * Copies data from in into buf up to the next boundary. Returns 2 after a
	 * boundary, 1 after the closing boundary or at the end of the input.
	 */
	private int scanPartData(Buffer buf, String boundary, DataChunk in, long size)
		throws IOException {
		// lineBreakLen is -1 for plain data, otherwise it counts the held-back bytes of a possible
		// \r\n-- prefix. It starts at 0 so a boundary at the very start, with no line break before
		// it, is still seen. b_i counts matched boundary bytes, and j counts dashes after a full
		// match.
		int finished = 0;
		byte[] boundaryBytes = boundary.getBytes();
		byte[] b = new byte[bufferSize];
		byte[] fragment = new byte[boundaryBytes.length];
		byte[] lineBreak = new byte[4];

		int n = -1;

		int x = 0;
		int start = 0;
		int b_i = -1;
		int j = 0;
		int lineBreakLen = 0;

		reading:
		for (; (n = in.read(b)) != -1; ) {
			start = 0;
			for (x = 0; x < n;) {
				if (finished != 0) {
					// skip the rest of the boundary line and push what follows back
					while (x < n) {
						if (b[x++] == '\n') {
							// Pushes the bytes after the newline back so the next header read
							// starts there.
							if (x < b.length)
								in.unread(b, x, n - x);
							break reading;
						}
					}
					continue;
				}
				if (b_i != -1) {
					if (b_i == boundaryBytes.length) {
						// Two dashes mean the closing boundary, and any other byte means another
						// part follows; the held \r\n-- and boundary bytes are never written to
						// buf.
						if (b[x++] == '-') {
							j++;
							if (j == 2) {
								j = 0;
								b_i = 0;
								finished = 1;
							}
							continue;
						}
						b_i = 0;
						finished = 2;
						continue;
					}
					j = 0;
					while (b_i < boundaryBytes.length && x < n) {
						if (boundaryBytes[b_i] == b[x]) {
							fragment[b_i] = b[x];
							b_i++;
							x++;
							continue;
						}

						// not a boundary: emit what was held back
						if (lineBreakLen != 0)
							buf.write(lineBreak, 0, lineBreakLen);

						buf.write(fragment, 0, b_i);

						// Example: with boundary abc, the input \r\n--abx writes \r\n--ab, then
						// resumes plain data at x without consuming it.
						start = x;
						lineBreakLen = -1;
						b_i = -1;
						break;
					}
					continue;
				} else if (lineBreakLen != -1) {
					lineBreak[lineBreakLen] = b[x++];

					boolean flush = false;
					boolean keepCr = false;
					// Example: \r, \n and two dashes fill lineBreak to length 4 and start the
					// boundary match, while \r followed by x flushes both bytes as data.
					switch (lineBreak[lineBreakLen++]) {
						case 45: // -
							if (lineBreakLen == 2) {
								if (lineBreak[0] == '-') {
									b_i = 0;
									break;
								}
								flush = true;
								break;
							}
							if (lineBreakLen == 4) {
								// line break followed by two dashes: start matching the boundary
								b_i = 0;
							}
							break;

						case 13: // \r
							// A later \r flushes the earlier bytes but stays held itself as the
							// start of a new possible line break.
							flush = lineBreakLen != 1;
							if (flush) {
								lineBreakLen--;
								keepCr = true;
							}
							break;

						case 10: // \n
							flush = lineBreakLen != 2;
							break;

						default:
							flush = true;
							break;
					}

					if (flush) {
						buf.write(lineBreak, 0, lineBreakLen);

						start = x;
						if (keepCr) {
							lineBreakLen = 1;
							lineBreak[0] = '\r';
							continue;
						}
						lineBreakLen = -1;
					}

					continue;
				}

				while (x < n) {
					// Stops before the \r so that the held-back branch handles it next.
					if (b[x++] == 13) {
						lineBreakLen = 0;
						x--;
						break;
					}
				}

				if (x - start > 0) {
					buf.write(b, start, x - start);
					start = x;
				}
			}
		}
		buf.finish();
		// Running out of input counts as the closing boundary.
		if (n == -1)
			finished = 1;
		return finished;
	}

	/**
	 * @param content InputStream to read from
	 */
	protected Part createPart(InputStream content, HttpMessage recycle) {
		Headers h = null;
		boolean read = true;
		// The message headers are kept only if they carry a boundary parameter; otherwise the
		// headers are read from content and the copy is dropped.
		if (recycle != null && recycle.hasHeader("Content-Type")) {
			h = new HeaderSet(this.logger);
			h.addAll(recycle);
			if (h.hasParameter("Content-Type", "boundary")) {
				read = false;
			}
		}
		if (read)
			h = readHeaders(content);

		return new MultipartPart(h, this.encoding);
	}

	private final Headers readHeaders(InputStream in) {
		Headers headers = new HeaderSet(logger);
		String header = null;
		String line = null;
		boolean haveLines = false;

		// Lines keep their terminators, so folded headers contain the line breaks. Blank lines
		// before the first header are skipped, and the first blank line after a header, or the end
		// of input, ends the block.
		for (; !StringUtil.isEmptyString(line = this.readLine(in, true));) {
			if (StringUtil.isOnlyNewlines(line)) {
				if (haveLines)
					break;
				continue;
			}

			haveLines = true;
			if (header == null) {
				header = line;
				line = null;
			} else if (line.startsWith(" ") || line.startsWith("\t")) {
				header += line;
				line = null;
			} else {
				headers.add(new MimeHeader(header, logger));
				header = null;
			}

			if (line != null)
				header = line;
		}

		if (header != null)
			headers.add(new MimeHeader(header, logger));
		return headers;
	}

	/**
	 * Reads one byte at a time so nothing past the line is taken from the shared stream. With
	 * newline true, \r and \n are kept and reading stops after \n; with false they are dropped and
	 * an empty line gives null. End of input before any byte also gives null.
	 */
	private final String readLine(InputStream in, boolean newline) {
		byte[] b = new byte[1];
		ByteArrayOutputStream baos = null;
		String returnValue = null;
		int n = -1;

		try {
			if (newline) {
				while ((n = in.read(b)) != -1) {
					if (baos == null)
						baos = new ByteArrayOutputStream();
					baos.write(b[0]);
					switch(b[0]) {
						case 10: // new line
							break;
						case 13: // \r
						default:
							continue;
					}
					break;
				}
			} else {
				while ((n = in.read(b)) != -1) {
					if (baos == null)
						baos = new ByteArrayOutputStream();
					switch(b[0]) {
						case 10: // new line
							break;
						case 13: // \r
							continue;
						default:
							baos.write(b[0]);
							continue;
					}
					break;
				}
			}

			if (baos != null) {
				baos.flush();
				returnValue = baos.toString();
				baos.close();
				if (!newline && returnValue.length() == 0)
					returnValue = null;
			}
		} catch(Exception e) {
			logger.log("ERROR", e);
			throw new IllegalStateException("Error reading header line: " + e.getMessage(), e);
		}

		return returnValue;
	}

}
