/*
 * Parses one MIME entity from a FileHandle shared with the owning EmlMessage. Headers are read
 * from the current position, the body's byte range is recorded as startOffset to endOffset, and
 * the end is found by scanning for the enclosing boundary. Multipart bodies recurse, creating a
 * child for each section until the closing boundary, and each finished part registers itself
 * through EmlMessage.addPart. Parsing only moves forward through the shared file position, so the
 * constructor must start at the part's first header line. A part whose headers are empty,
 * malformed or lack Content-Type is nullified, and isPart then returns false.
 */
package lorvarix.filter.email.eml;

import java.util.Locale;
import java.util.Vector;

import ji.fileio.FileHandle;
import ji.logging.jiLogManagerProxy;
import ji.net.multipart.Header;
import ji.net.multipart.HeaderSet;
import ji.net.multipart.Headers;
import ji.net.multipart.MimeHeader;
import ji.net.multipart.PartFilter;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;

/**
 * Represents a node in an EML message or a part of a multipart section. A part
 * is only valid if it contains a Content-Type header.
 */
class MimePart {

	/**
	 * Null marks the part as invalid; isPart tests exactly this.
	 */
	private HeaderSet headerParser;
	/**
	 * Boundary of the enclosing multipart, used to find this part's end; null for the root, whose
	 * body runs to end of file.
	 */
	private String boundary;
	private String contentType;
	private String name;
	private String charset;
	private String description;
	private String fileName;
	/**
	 * Absolute file offset of the body, taken right after the blank line ending the headers.
	 */
	private long startOffset;
	/**
	 * Set by scanBoundary to the offset of the leading dashes of the boundary line that ends this
	 * part, or to the file length.
	 */
	private long endOffset;
	private Vector subParts;
	/**
	 * Set for message/rfc822 parts, from Content-Disposition, or later in parseBody for named
	 * parts.
	 */
	private boolean attachment;
	private boolean inline;
	private boolean text;
	/**
	 * True when Content-ID or Content-Location is present.
	 */
	private boolean hasContentId;
	/* 0: scanning, 1: closing boundary found, 2: inner boundary found */
	private int scanState;
	private String logContext;

	final String boundaryPrefix = "boundary=";

	MimePart(boolean wholeOnly, FileHandle source, EmlMessage parentMsg, CompletionListener complete,
			String context) throws Exception {
		this(wholeOnly, source, /* rootLevel */ null, parentMsg, complete, context);
	}

	private MimePart(boolean wholeOnly, FileHandle input, String rootLevel, EmlMessage parentMsg,
			CompletionListener complete, String context) throws Exception {

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(parentMsg.logContext, "Loading message data.");
		}

		this.headerParser = new HeaderSet(new jiLogManagerProxy(context));
		boundary = rootLevel;
		attachment = false;
		text = false;
		hasContentId = false;
		scanState = 0;
		logContext = context;
		Header contentType = null;
		// Reading stops at the blank line, leaving the file positioned at the body start.
		boolean ok = readHeaders(input);

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(parentMsg.logContext, "Headers read");
		}

		/* Nullify the part if it doesn't seem to have any content */
		if (headerParser.isEmpty() || !ok) {

			headerParser = null;
			return;

		} else {
			// startOffset is recorded only for parts whose headers parsed.
			this.startOffset = input.getPosition();
		}

		/* Split real parts from garbage */
		contentType = headerParser.getHeader("Content-Type");
		// Without Content-Type the headers are dropped and the part becomes invalid, so callers
		// skip it.
		if (contentType == null) {
			headerParser.clear();
			headerParser = null;
		} else {
			this.contentType = contentType.getValue();
			this.charset = contentType.getParam("charset");
			this.name = contentType.getParam("name");
			// Children are built with wholeOnly true and parse their bodies at once; the root
			// defers this to EmlMessage.open.
			if (wholeOnly) {
				parseBody(parentMsg, input, complete);
			}
		}
	}

	void parseBody(EmlMessage parentMsg, FileHandle input, CompletionListener complete) throws Exception {
		Header contentType = headerParser.getHeader("Content-Type");
		MimePart part;
		// Seeks back to the body start because EmlMessage rewound the file after the root's
		// headers were read.
		input.seek(startOffset);

		if (this.contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart")) {
			String subBoundary = contentType.getParam("boundary");

			if (subBoundary != null) {
				// Skips the preamble up to the first boundary line.
				scanBoundary(subBoundary, input, complete);
				/* Read sub parts until the closing boundary */
				do {
					if (jiLogManager.isTrace(30)) {
						jiLogManager.logText(parentMsg.logContext, "Loading multi-part data.");
					}
					// Each child reads its headers and scans to the next boundary. Its scanState 2
					// means another section follows; 1 means the closing boundary ends the loop.
					// Children that fail isPart are still consumed but not kept.
					part = new MimePart( /* wholeOnly */true, input, subBoundary, parentMsg, complete, logContext);
					if (subParts == null) {
						subParts = new Vector();
					}
					if (part.isPart()) {
						subParts.addElement(part);
					}
				} while (part.scanState == 2);
			}
		} else if ("message/rfc822".equalsIgnoreCase(this.contentType)) {
			// An embedded message is always an attachment, and its headers are read into this
			// part's set so its Subject names it; e.g. subject Hello gives name Hello and file
			// name Hello.eml.
			attachment = true;
			readHeaders(input);
			fileName = headerParser.getHeaderValue("Subject");
			if (fileName == null) {
				this.fileName = "email.eml";
				name = "attached email";
			} else {
				this.name = fileName;
				this.fileName = fileName + ".eml";
			}
		} else {
			Header dispositionTag = headerParser.getHeader("Content-Disposition");

			/* Lookup attachment type */
			if (dispositionTag != null) {
				// The filename comes from the disposition, and the part counts as inline when
				// marked inline or not an attachment.
				attachment = headerParser.isAttachment();
				this.fileName = dispositionTag.getParam("filename");
				inline = dispositionTag.matchesValue("inline") || !attachment;
			} else {
				// Without a disposition, a Content-ID alone makes the part inline, and the file
				// name falls back to the Content-Type name parameter.
				if (headerParser.containsHeader("Content-ID")) {
					inline = true;
				}
				this.fileName = headerParser.getParam("Content-Type", "name");
			}
		}

		// For a multipart this runs after the children have consumed the inner sections, so it
		// finds the enclosing boundary.
		scanBoundary(boundary, input, complete);
		this.description = headerParser.getHeaderValue("Content-Description");
		text = !attachment && ("text/html".equalsIgnoreCase(this.contentType) || "text/plain".equalsIgnoreCase(
				this.contentType));
		if (headerParser.getHeader("Content-ID") == null) {
			hasContentId = headerParser.getHeader("Content-Location") != null;
		} else {
			hasContentId = true;
		}

		// A named part becomes an attachment unless it is a text part with a content id or
		// location.
		if ((!text || !hasContentId) && fileName != null) {
			attachment = true;
		}

		// Registration happens after the end offset and flags are final.
		parentMsg.addPart(this);

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(parentMsg.logContext, "Message data loaded: " + fileName);
		}

		// Progress is the end offset over the file length; e.g. end 500 in a 2000-byte file
		// reports 25.
		fireEvent(complete, new Event2(this, 4, String.valueOf((int) (((double) endOffset / input.length()) * 100))));
	}

	/**
	 * <p>getHeaders.</p>
	 *
	 * @return a {@link ji.net.multipart.Headers} object.
	 */
	public Headers getHeaders() {
		return headerParser;
	}

	protected boolean hasContentIdOrLocation() {
		return hasContentId;
	}

	private void scanBoundary(String customBoundary, FileHandle input, CompletionListener complete) throws Exception {

		/* Initial state */
		scanState = 0;

		// Reads 2 KB blocks through a small matcher. Two dashes at the start of a line begin a
		// match, and the boundary bytes must then follow exactly. After a full match, two more
		// dashes mean the closing boundary (state 1), and anything else means an inner one (state
		// 2). Lines not starting with dashes are skipped whole.
		if (customBoundary != null) {
			byte[] chars = customBoundary.getBytes();
			byte[] buffer = new byte[2048];
			// pos holds the file offset of buffer[0], so pos + x is the absolute offset of the
			// current byte.
			long pos = input.getPosition();
			int count = -1; /* Matched boundary bytes, -1 while looking for the leading -- */
			int leading = 0;
			int bytesRead;

			input:
			while ((bytesRead = input.read(buffer)) != -1) {
				int x = 0;
				while (true) {
					if (x >= bytesRead) {
						/* Progress event */
						pos = input.getPosition();
						fireEvent(complete, new Event2(this, 4, String.valueOf((int) (((double) pos / input.length()) * 100))));
						continue input;
					}

					if (scanState != 0) {
						if (scanState == 2) {
							// Subtracting the boundary length and the two leading dashes, or four
							// dashes when closing, lands on the leading dashes; e.g. "--abc" at
							// offset 100 leaves x at 105 and end 100, and "--abc--" leaves x at
							// 107 and end 100.
							endOffset = pos + x - chars.length - 2L;
						} else {
							endOffset = pos + x - chars.length - 4L;
						}
						/* Skip the rest of the boundary line */
						while (x < bytesRead && buffer[x++] != '\n') {
						}
						if (endOffset + 1L < input.length()) {
							// The block read left the file further ahead, so this seeks back to
							// just after the boundary line, where the next part's headers begin.
							input.seek(pos + x);
						}
						break;
					}

					/* Search for next byte in boundary */
					if (count != -1) {
						if (count == chars.length) {

							/* Check for postfix boundary */
							if (buffer[x] == '-') {
								if (++leading == 2) {
									count = 0;
									scanState = 1;
								}
								x++;
								continue;
							}
							/* Boundary inner follows */
							count = 0;
							scanState = 2;
							continue;
						}
						leading = 0;
						for (; count < chars.length && x < bytesRead; count++, x++) {
							if (chars[count] != buffer[x]) {
								count = -1;
								break;
							}
						}
						continue;
					}

					/* Find leading boundary -- */
					if (buffer[x] == '-') {
						leading++;
						x++;
						if (leading == 2) {
							count = 0;
						}
						continue;
					}

					/* Skip line */
					while (x < bytesRead && buffer[x++] != '\n') {
					}
					leading = 0;
				}
				break;
			}

			/* Ensure boundary end has the proper end offset */
			if (scanState == 1 && bytesRead == -1) {
				// Reached when the closing boundary's last dash ends a block and no data follows,
				// so the end is derived from the file length instead of pos + x.
				endOffset = input.length() - chars.length - 8L;
			}
			return;
		}

		/* no boundary, set end to end of virtual doc body */
		endOffset = input.length();
	}

	String getFileName() {
		return this.fileName;
	}

	String getName() {
		return this.name;
	}

	boolean hasContentType(String pattern) {
		String contentType = pattern;
		// Exact, case-insensitive match against the bare value, which holds no parameters; a null
		// content type gives false.
		return contentType.equalsIgnoreCase(this.contentType);
	}

	boolean matches(PartFilter partFilter) {
		boolean partState = false;
		if (partFilter == null) {
			// With no filter, a part is valid exactly when its headers survived parsing.
			partState = headerParser != null;
		} else {
			partState = partFilter.accept(headerParser);
		}
		return partState;
	}

	boolean isPart() {
		return matches( /* filter */null);
	}

	boolean hasTransferEncoding(String pattern) {

		String contentTransferEncoding = headerParser.getHeaderValue("Content-Transfer-Encoding");
		return pattern.equalsIgnoreCase(contentTransferEncoding);

	}

	boolean isAttachment() {
		return attachment;
	}

	boolean isRoot() {
		return boundary == null;
	}

	boolean isText() {
		return text;
	}

	String getHeader(String name) {
		if (headerParser == null) {
			return null;
		}
		return headerParser.getHeaderValue(name);

	}

	String getCharset() {
		return charset;
	}

	long getStartOffset() {
		return startOffset;
	}

	long getEndOffset() {
		return endOffset;
	}

	/**
	 * <p>toString.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	public String toString() {
		StringBuffer strings = new StringBuffer(getClass().getName());
		return strings.toString();
	}

	private boolean readHeaders(FileHandle fhandle) throws Exception {
		String headerName = null;
		String line = null;
		boolean valid = true;
		int bufferSize = 1024;
		if (fhandle.length() < bufferSize) {
			bufferSize = (int) fhandle.length();
		}
		// Each header is collected with its folded continuation lines (starting with space or tab)
		// before parsing. Reading stops at the first empty line or after the first header
		// parseHeader rejects. Lines are read with a 1024-byte limit, or the file length if that
		// is smaller.
		while ((line = fhandle.readLine(bufferSize)) != null && valid) {
			if (line.startsWith(" ") || line.startsWith("\t")) {
				headerName += line;
				line = null;
			} else if ("".equals(line)) {
				break;
			} else if (headerName == null) {
				headerName = line;
				line = null;
			} else {
				valid = parseHeader(headerName);
				headerName = null;
			}
			if (line != null) {
				headerName = line;
			}
		}
		// The last pending header is parsed when the blank line or the end of the file is reached.
		if (headerName != null) {
			valid = parseHeader(headerName);
		}
		return valid;
	}

	private boolean parseHeader(String headerName) {
		boolean added = false;
		MimeHeader header = new MimeHeader(headerName, new jiLogManagerProxy(logContext));

		if (header.isValid()) {
			// Extension headers count as valid but are only logged, never stored, so later lookups
			// won't find them.
			if (header.isExtension()) {
				if (jiLogManager.isTrace(30)) {
					jiLogManager.logText(logContext, "Custom Header: " + headerName);
				}
			} else {
				headerParser.add(header);
			}
			added = true;
		}

		return added;
	}

	/**
	 * <p>getContentId.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getContentId() {

		/* Get the content-ID header when present, else get location header */
		String id = null;
		if (headerParser.containsHeader("Content-ID")) {
			id = headerParser.getHeaderValue("Content-ID");
			// Angle brackets are stripped, e.g. "<img1@x>" becomes "img1@x", and the result is
			// added to the header set as a Content-ID header.
			if (id.startsWith("<")) {
				/* remove angle braces */
				id = id.substring(1, id.endsWith(">") ? id.length() - 1 : id.length());
				headerParser.add(new MimeHeader("Content-ID", id));
			}
		} else if (headerParser.containsHeader("Content-Location")) {
			id = headerParser.getHeaderValue("Content-Location");
		}

		return id;

	}

	/**
	 * <p>getTransferEncoding.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getTransferEncoding() {
		// The raw header value; EmlMessage checks it against EncodingSupport before decoding.
		return headerParser.getHeaderValue("Content-Transfer-Encoding");
	}

	private void fireEvent(CompletionListener listener, Event2 event) {
		if (listener == null) {
			return;
		}
		listener.onCompletion(event);
	}

	/**
	 * <p>isInline.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isInline() {
		return inline;
	}

}
