/*
 * Wraps an EML file as a message source. The constructor parses only the root part's headers
 * through MimePart. open() then parses the body: MimePart calls addPart for each finished part,
 * which picks the text body and collects attachment parts, and open builds a DocumentItem for each
 * attachment. createHandle decodes the chosen text part into a cached temp file, wrapping plain
 * text in pre tags, while writeTo streams one attachment's byte range through transfer-encoding
 * decoders. Every read shares one FileHandle, which the constructor and open rewind to offset 0
 * when they finish.
 */
package lorvarix.filter.email.eml;

import lorvarix.filter.email.ImageResolver;
import lorvarix.filter.email.LineWrappingOutputStream;
import lorvarix.filter.email.MessageSource;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import app.document.DocumentItem;
import app.document.DocumentParameters;
import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.net.multipart.Headers;
import version.res.Messages;
import app.util.Base64;
import app.util.GeneralUtil;
import app.util.MimeTypes;
import app.util.PropagatingOutputStream;
import app.util.QuotedPrintable;
import app.util.UrlFragment;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;

/**
 * EML message implementation.
 */
public class EmlMessage implements MessageSource {
	private FileHandle input;
	private MimePart rootPart;
	private MimePart textPart;
	/**
	 * Parts collected by addPart in document order during open; null when there are none, or after
	 * a failed open.
	 */
	private Vector attachments;
	/**
	 * One item per entry of attachments, in the same order; null before open, after a failed open
	 * and after release.
	 */
	private DocumentItem[] attachmentInfos;
	private boolean valid;
	/**
	 * Created lazily by initDecoder on the first resolveCid call.
	 */
	private ImageResolver textExtractor;
	private Object eventListener;
	String logContext;

	private String contentType;
	/**
	 * Path of the decoded body written by createHandle, which later calls reuse while the file
	 * still exists.
	 */
	private String tempFileName;
	private int attachmentState;
	private String externalIdText;
	/**
	 * Label set by createHandle once it writes a text part; stays null for types other than plain,
	 * HTML or RTF.
	 */
	private String textFormat;
	/**
	 * Set only when open finishes without an exception, which turns later open calls into no-ops.
	 */
	private boolean initialized;

	/**
	 * <p>Constructor for EmlMessage.</p>
	 *
	 * @param fh       a {@link ji.fileio.FileHandle} object.
	 * @param listener a {@link java.lang.Object} object.
	 * @param context  a {@link java.lang.String} object.
	 * @param complete a {@link ji.v1event.CompletionListener} object.
	 * @param external a {@link java.lang.Object} object.
	 * @throws java.lang.Exception if any.
	 */
	public EmlMessage(FileHandle fh, Object listener, String context, CompletionListener complete, Object external)
			throws Exception {
		input = fh;
		valid = false;
		eventListener = listener;
		this.logContext = context;
		contentType = "text/html";
		textPart = null;
		rootPart = null;
		/* -1: unknown, 0: none, 1: available */
		attachmentState = -1;
		initialized = false;

		// The null check comes after the field defaults, so a null external id fails construction
		// before any file reading.
		if (external == null) {
			throw new Exception("ExternalId cannot be null");
		}
		externalIdText = external.toString();
		try {
			if (jiLogManager.isTrace(30)) {
				jiLogManager.logText(logContext, "New EML object " + Thread.currentThread());
			}
			input.seek(0L);
			// wholeOnly false parses only the root headers and leaves the body for open; valid is
			// true only if those headers included Content-Type.
			rootPart = new MimePart(false, input, this, complete, logContext);
			attachmentState = -1;
			valid = rootPart.isPart();
		} catch (Exception ex) {
			if (jiLogManager.isTrace(5)) {
				jiLogManager.logTraceStackTrace(context, ex);
			}

			valid = false;
		} finally {
			// Rewinds whether or not parsing succeeded, so the next reader starts at offset 0.
			input.seek(0L);
		}
	}

	/** {@inheritDoc} */
	public boolean isValid() {
		return valid;
	}

	/** {@inheritDoc} */
	public String getType() {
		return textFormat;
	}

	/** {@inheritDoc} */
	public void release() {
		try {
			// Errors while deleting are printed and swallowed, so release never throws.
			attachmentInfos = null;
			if (tempFileName != null) {
				FileHandle.delete(tempFileName, logContext);
			}
		} catch (Exception xError) {
			xError.printStackTrace();
		}
	}

	/**
	 * <p>getHeader.</p>
	 *
	 * @param name a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	public String getHeader(String name) {
		// Reads the message's top-level headers; returns null when the root part was nullified for
		// lacking content.
		return rootPart.getHeader(name);
	}

	/**
	 * <p>load.</p>
	 *
	 * @param p        a {@link java.lang.Object} object.
	 * @param complete a {@link ji.v1event.CompletionListener} object.
	 * @throws java.lang.Exception if any.
	 */
	public void open(Object p, CompletionListener complete) throws Exception {

		/* Already initialized */
		if (initialized) {
			return;
		}

		// The same progress event with value 0 is sent before parsing and again in the finally
		// block.
		if (complete != null) {
			complete.onCompletion(new Event2(this, 4, "0"));
		}

		try {
			// MimePart recurses into multipart children, and each finished part reports back
			// through addPart, filling textPart and attachments.
			rootPart.parseBody(this, input, complete);
			if (attachments == null) {
				attachmentState = 0;
			} else {
				this.attachmentInfos = new DocumentItem[attachments.size()];
				MimePart part;
				String fileName;
				String mimeType = null;
				// The part path is the PART_PATH fragment parameter of the external id, defaulting
				// to ".", and every attachment item shares it.
				String partPath = UrlFragment.getFragmentParamOrDefault(externalIdText,
						DocumentParameters.PART_PATH.getKey(), ".");

				for (int q = 0; q < attachments.size(); q++) {
					part = (MimePart) attachments.elementAt(q);
					// A cleaned file name yields a MIME type guessed from that name; parts without
					// a file name get a null type.
					fileName = MimeTypes.cleanFileName(part.getFileName());
					if (fileName != null) {
						mimeType = MimeTypes.getMimeTypeOfName(fileName);
					} else {
						mimeType = null;
					}

					// Item index q is the part's position in attachments, which writeTo uses to
					// find the part again.
					attachmentInfos[q] = new DocumentItem(q, part.getContentId(), partPath, part.getName(),
							part.getFileName(), mimeType, fileName, part.isInline(), logContext);
				}
			}

			initialized = true;
		} finally {
			/* Ensure attachments are null if uninitialized */
			if (!initialized) {
				// On an exception, partial attachment results are discarded before the exception
				// propagates, so callers never see a half-built list.
				attachmentInfos = null;
				attachments = null;
			}

			input.seek(0L);
			if (complete != null)
				complete.onCompletion(new Event2(this, 4, "0"));
		}
	}

	/**
	 * <p>getAttachments.</p>
	 *
	 * @param filtered a boolean.
	 * @return an array of {@link app.document.DocumentItem} objects.
	 * @throws java.lang.Exception if any.
	 */
	public DocumentItem[] getAttachments(boolean filtered) throws Exception {

		// Filtered mode keeps only items whose isUnavailable is true and renumbers their revisions
		// from 1; unfiltered mode copies every item. E.g. of three items where only the second
		// qualifies, it gets revision 1 and the result is trimmed to length 1.
		DocumentItem[] results = null;
		int count = 0;

		if (attachmentInfos != null) {

			results = new DocumentItem[attachmentInfos.length];
			for (int i = 0; i < attachmentInfos.length; i++) {
				if (filtered) {
					if (attachmentInfos[i].isUnavailable()) {
						results[count] = attachmentInfos[i];
						results[count++].setRevision(count);
					}
				} else {
					results[count++] = attachmentInfos[i];
				}
			}

			/* Create a cleaner result set... if necessary. */
			if (count < results.length) {
				DocumentItem[] clean = new DocumentItem[count];
				for (int i = 0; i < count; i++) {
					clean[i] = results[i];
				}
				return clean;
			}

		}
		// Null only when open has not built attachmentInfos; when nothing qualifies the result is
		// an empty array.
		return results;

	}

	/** {@inheritDoc} */
	public String resolveCid(String value) throws Exception {
		// The ImageResolver is built once and configured with this message, the event listener and
		// the log context.
		initDecoder();
		return textExtractor.resolveUrl(value);
	}

	private void initDecoder() throws Exception {

		if (textExtractor == null) {
			textExtractor = new ImageResolver();
			textExtractor.configure(this, eventListener, logContext);
		}

	}

	/**
	 * <p>describeHeaders.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getBodyText() {

		// Renders each top-level header as a line " = Name:  value", capitalising the first letter
		// of the name and passing the value through encodeEquals; the value is looked up under the
		// capitalised name, e.g. subject becomes " = Subject:  ...".
		Headers headers;
		Iterator keys = null;
		String key = null;
		StringBuffer results = new StringBuffer();
		headers = rootPart.getHeaders();
		keys = headers.iterator();
		key = null;
		while (keys.hasNext()) {
			key = ((ji.net.multipart.Header) keys.next()).getName();
			String displayName;
			if (key.length() > 1) {
				displayName = key.substring(0, 1).toUpperCase() + key.substring(1);
			} else {
				displayName = key.toUpperCase();
			}
			results.append(" = ")
				   .append(displayName)
				   .append(":  ")
				   .append(GeneralUtil.encodeEquals(headers.getHeader(displayName).getRawValue()))
				   .append("\n");
		}
		return results.toString();

	}

	/**
	 * {@inheritDoc}
	 *
	 * Extract the text message from this email
	 */
	public FileHandle createHandle() throws Exception {

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(logContext, "Get email message text");
		}

		FileHandle textFile = null;
		PropagatingOutputStream out;

		// A previous call already wrote the body, so that file is reopened instead of decoding
		// again; if the cache removed it, the name is cleared so the next call rebuilds it.
		if (tempFileName != null) {

			textFile = new FileHandle(tempFileName, false, false, 64, true, logContext);
			textFile.setTemporary(true);
			/* if the cache has been cleaned out, null out temp name */
			if (!FileHandle.exists(textFile.getPath(), logContext)) {
				tempFileName = null;
			}

		} else {

			// With no text body found, a root-level message with exactly one attachment may use it
			// as its body, when TEXT_ATTACHMENT_AS_BODY is on and the first filtered item's MIME
			// type contains "text".
			if (textPart == null && rootPart.isRoot() && DocumentParameters.isEnabled(logContext,
					DocumentParameters.TEXT_ATTACHMENT_AS_BODY) && (attachments != null && attachments.size() == 1)) {
				DocumentItem[] items = getAttachments(/* available */ true);
				if (items != null && items.length > 0 && items[0].mimeType != null && items[0].mimeType.toLowerCase(Locale.ENGLISH)
															.indexOf("text") != -1) {
					textPart = (MimePart) attachments.get(0);
				}
			}

			if (textPart != null) {

				// Unlisted encodings fail here before any temp file is created; a part with no
				// transfer-encoding header passes.
				if (!EncodingSupport.isSupportedEncoding(textPart.getTransferEncoding())) {
					throw new Exception("Unsupported message encoding: "
							+ textPart.getHeader("Content-Transfer-Encoding"));
				}

				tempFileName = CacheDirectory.getInstance(logContext).createTempPath();
				textFile = new FileHandle(tempFileName, true, false, 64, true, logContext);
				textFile.setTemporary(true);

				OutputStream rawStream = null;

				rawStream = new DelegatingOutputStream(textFile);

				if (DocumentParameters.isEnabled(logContext, DocumentParameters.PLAIN_TEXT_FILTER) && textPart.hasContentType(
						"text/plain")) {
					rawStream = new LineWrappingOutputStream(rawStream, textPart.getCharset(), logContext);
				}

				/* Overhead the decoders */
				if (textPart.hasTransferEncoding("base64")) {
					out = Base64.newDecoder(rawStream, 0);
				} else if (textPart.hasTransferEncoding("quoted-printable")) {
					out = QuotedPrintable.newHeaderDecoder(rawStream, true, textPart.getCharset());
				} else if (rawStream instanceof PropagatingOutputStream) {
					out = (PropagatingOutputStream) rawStream;
				} else {
					out = new PropagatingOutputStream(rawStream);
				}

				// Plain text is wrapped in html, body and pre tags so the stored file is HTML; the
				// flag is raised only around the tag writes.
				if (textPart.hasContentType("text/plain")) {
					out.setFlag(true);
					out.write("<html><body><pre>".getBytes());
					out.setFlag(false);
				}

				// Since out is a PropagatingOutputStream, writePart adds no decoder of its own and
				// the body is decoded exactly once.
				writePart(textPart, out);

				if (textPart.hasContentType("text/plain")) {
					out.setFlag(true);
					out.write("</pre></body></html>".getBytes());
					out.setFlag(false);
				}

				if (textPart.hasContentType("text/plain")) {
					textFormat = "Plain text";
				} else if (textPart.hasContentType("text/html")) {
					textFormat = "HTML";
				} else if (textPart.hasContentType("text/rtf")) {
					textFormat = "RTF";
				}
				// Flushes the decoder chain, then rewinds the file so the caller reads from the
				// start.
				out.flush();
				textFile.seek(0L);
			}
		}

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(logContext, "Get email message text completed.");
		}

		// Null when no text body could be chosen.
		return textFile;
	}

	/** {@inheritDoc} */
	public String getMimeType() {
		return contentType;
	}

	/** {@inheritDoc} */
	public String getCharset() {
		// Falls back to UTF-8 without a text body; otherwise returns the part's charset parameter,
		// which may be null.
		if (textPart == null) {
			return "UTF-8";
		} else {
			return textPart.getCharset();
		}
	}

	/**
	 * <p>Getter for the field <code>logContext</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getLocale() {
		return logContext;
	}

	/** {@inheritDoc} */
	public boolean hasAttachments() {

		DocumentItem[] attachments = null;

		// The check runs on the filtered list and caches 1 when that list is non-empty; otherwise
		// the state stays -1 and the check repeats on each call.
		if (attachmentState == -1) {
			try {
				attachments = getAttachments( /* available */ true);
			} catch (Exception e1) {
				jiLogManager.handleException(logContext, e1);
			}

			if (attachments != null && attachments.length != 0) {
				attachmentState = 1;
			}

		}
		return attachmentState == 1;

	}

	/** {@inheritDoc} */
	public boolean isComplete() {
		return true;
	}

	/** {@inheritDoc} */
	public String getName() {
		String tmp = null;
		if (rootPart != null) {
			tmp = rootPart.getHeader("Subject");
		}
		if (tmp == null) {
			tmp = "no subject";
		}
		// E.g. subject Report gives Report.eml, and a missing subject gives no subject.eml.
		tmp = tmp + "." + "eml";
		return tmp;
	}

	/**
	 * The message's subject, or null when it has none.
	 */
	public String getDisplayName() {
		return rootPart == null ? null : rootPart.getHeader("Subject");
	}

	/** {@inheritDoc} */
	public void setSource(Object listener, String logContext) {
		eventListener = listener;
		this.logContext = logContext;
	}

	/** {@inheritDoc} */
	public void writeTo(DocumentItem attachment, OutputStream out) throws Exception {
		if (attachments == null) {
			throw new IllegalArgumentException("Invalid request:  no attachments available");
		}

		if (attachment.index >= attachments.size()) {
			throw new IllegalArgumentException("Invalid attachmentInfo:  " + attachment);
		}

		MimePart node = (MimePart) attachments.elementAt(attachment.index);
		if (node == null) {
			throw new IllegalArgumentException("Invalid attachmentInfo: " + attachment);
		}

		writePart(node, out);

	}

	/** {@inheritDoc} */
	public void prepare() throws Exception {
	}

	/** {@inheritDoc} */
	public void setContentIds(HashSet selected) {

		DocumentItem info = null;
		int i = 0;

		if (attachmentInfos != null) {

			for (i = 0; i < attachmentInfos.length; i++) {
				info = attachmentInfos[i];
				// An item becomes available when its internal id or its URL is in the set;
				// unmatched items keep their current state.
				if (selected.contains(info.internalId)) {
					attachmentInfos[i].setAvailable(true);
				} else if (selected.contains(info.getUrl())) {
					attachmentInfos[i].setAvailable(true);
				}
			}
		}

	}

	/**
	 * Called by MimePart.parseBody for each finished part, children before their multipart parent.
	 * The first text part wins unless a later HTML part replaces a non-HTML one. Non-text parts go
	 * to attachments only when flagged as attachments or carrying a Content-ID or
	 * Content-Location.
	 */
	void addPart(MimePart part) {

		if (part.isText()) {
			/* Prefer an HTML body over other text formats */
			if (textPart != null) {

				if (!textPart.hasContentType("text/html") && part.hasContentType("text/html")) {
					textPart = part;
				}

			} else {
				textPart = part;
			}
		} else if (part.isAttachment() || part.hasContentIdOrLocation()) {
			if (attachments == null) {
				attachments = new Vector();
			}
			attachments.addElement(part);
		}
	}

	private void writePart(MimePart currentPart, OutputStream out) throws Exception {

		CompletionListener complete = null;

		// Only a listener that also implements CompletionListener receives the start and end
		// events.
		if (eventListener instanceof CompletionListener) {
			complete = (CompletionListener) eventListener;
			complete.onCompletion(new Event2(this, 9, Messages.getString(1381, logContext), false));
		}

		/* Overhead the decoders, exclude proxy which was already overheaded */
		if (!(out instanceof PropagatingOutputStream)) {
			if (currentPart.hasTransferEncoding("base64")) {
				out = Base64.newDecoder(out, 0);
			} else if (currentPart.hasTransferEncoding("quoted-printable")) {
				out = QuotedPrintable.newDecoderWithCharset(out, currentPart.getCharset());
			}
		}

		int max = -1;
		int bytesRead = -1;
		int bufferSize = 10 * 1024;
		long startOffset = currentPart.getStartOffset();
		long endOffset = currentPart.getEndOffset();
		long bytesLeft = endOffset - startOffset;
		byte[] data;
		// The buffer is at most 10 KB and smaller for short parts, so the first read never passes
		// the part's end.
		if (bytesLeft < bufferSize) {
			data = new byte[(int) bytesLeft];
		} else {
			data = new byte[bufferSize];
		}

		max = data.length;

		input.seek(startOffset);
		while ((bytesRead = input.read(data, 0, max)) != -1) {
			bytesLeft -= bytesRead;
			out.write(data, 0, bytesRead);
			// Once fewer bytes remain than the buffer holds, the read length shrinks so the last
			// read stops at endOffset; e.g. a 25600-byte part reads 10240, 10240, then 5120 bytes.
			if (bytesLeft < data.length) {
				max = (int) bytesLeft;
			}
			out.flush();
			// The loop ends when the range is used up or the file ends.
			if (bytesLeft == 0) {
				break;
			}
		}

		if (complete != null) {
			complete.onCompletion(new Event2(this, 10, ""));
		}

	}

}
