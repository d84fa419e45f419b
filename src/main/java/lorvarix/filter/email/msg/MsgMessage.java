package lorvarix.filter.email.msg;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import com.renririx.structuredstorage.reader.EntryStream;
import com.renririx.structuredstorage.reader.StorageReader;

import app.document.DocumentItem;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import lorvarix.filter.email.ImageResolver;
import lorvarix.filter.email.MessageSource;
import valritor.logging.jiLogManager;

/**
 * An Outlook message (.msg): a compound file whose root storage holds the message's properties
 * as streams named __substg1.0_TTTTYYYY (property tag TTTT, type YYYY: 001F UTF-16 text, 001E
 * 8-bit text, 0102 binary) and one storage __attach_version1.0_#NNNNNNNN per attachment. The
 * body is the HTML body when there is one, else the plain text body shown as preformatted HTML.
 */
public class MsgMessage implements MessageSource
{
	private static final String ATTACHMENT_PREFIX = "\\__attach_version1.0_#";

	private final FileHandle input;
	private String logContext;
	private Object eventListener;
	private StorageReader storage;
	private String classId;
	private String transportHeaders;
	private Vector attachmentPaths;
	private DocumentItem[] attachmentInfos;
	private String tempFileName;
	private String bodyType;
	private String bodyCharset;
	private ImageResolver resolver;

	/**
	 * Reads the compound file's structure and the class id of its root storage.
	 *
	 * @param fh the message file.
	 * @param logContext the viewer's log name.
	 */
	public MsgMessage(FileHandle fh, String logContext) throws Exception
	{
		this.input = fh;
		this.logContext = logContext;
		byte[] data = readAll(fh);
		this.classId = readRootClassId(data);
		this.storage = new StorageReader(new ByteArrayInputStream(data));
	}

	/**
	 * The class id of the root storage, as its 16 bytes in file order in the form
	 * XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX; an Outlook message has 0B0D0200-0000-0000-C000-000000000046.
	 */
	public String getClassId()
	{
		return classId;
	}

	/** The form of the body: "HTML", "Plain text", or null before createHandle. */
	public String getType()
	{
		return bodyType;
	}

	/** Lists the attachments. */
	public void open(Object source, CompletionListener listener) throws Exception
	{
		if (attachmentInfos != null) return;
		if (listener != null) listener.onCompletion(new Event2(this, 4, "0"));
		Vector paths = new Vector();
		Collection names = storage.getEntries();
		for (Iterator it = names.iterator(); it.hasNext(); )
		{
			String name = (String) it.next();
			if (name.startsWith(ATTACHMENT_PREFIX))
			{
				String path = name.substring(0, name.indexOf('\\', 1) + 1);
				if (!paths.contains(path)) paths.addElement(path);
			}
		}
		attachmentPaths = paths;
		attachmentInfos = new DocumentItem[paths.size()];
		for (int i = 0; i < paths.size(); i++)
		{
			String path = (String) paths.elementAt(i);
			String fileName = readText(path, "3707");
			if (fileName == null) fileName = readText(path, "3704");
			String displayName = readText(path, "3001");
			String mimeType = readText(path, "370E");
			String contentId = readText(path, "3712");
			attachmentInfos[i] = new DocumentItem(i, contentId, ".", displayName, fileName, mimeType, fileName, contentId == null, logContext);
		}
		if (listener != null) listener.onCompletion(new Event2(this, 4, "0"));
	}

	public void setSource(Object source, String logSource)
	{
		this.eventListener = source;
		this.logContext = logSource;
	}

	public String getMimeType()
	{
		return "text/html";
	}

	/** The body file is written in UTF-8, or as stored for a binary HTML body. */
	public String getCharset()
	{
		return bodyCharset != null ? bodyCharset : "UTF-8";
	}

	public void prepare() throws Exception
	{
	}

	public String resolveCid(String cid) throws Exception
	{
		if (resolver == null)
		{
			resolver = new ImageResolver();
			resolver.configure(this, eventListener, logContext);
		}
		return resolver.resolveUrl(cid);
	}

	/** The subject with the extension msg. */
	public String getName()
	{
		String subject = getDisplayName();
		return (subject == null ? "no subject" : subject) + ".msg";
	}

	/** Writes the body as an HTML file in the cache and returns it. */
	public FileHandle createHandle() throws Exception
	{
		if (tempFileName != null && FileHandle.exists(tempFileName, logContext))
		{
			FileHandle cached = new FileHandle(tempFileName, false, false, 64, true, logContext);
			cached.setTemporary(true);
			return cached;
		}
		byte[] body = readBytes("\\", "1013", "0102");
		bodyCharset = body != null ? declaredCharset(body) : null;
		String html = null;
		if (body == null)
		{
			html = readText("\\", "1013");
		}
		if (body != null || html != null)
		{
			bodyType = "HTML";
		}
		else
		{
			String text = readText("\\", "1000");
			html = "<html><body><pre>" + escape(text == null ? "" : text) + "</pre></body></html>";
			bodyType = "Plain text";
		}
		if (body == null) body = html.getBytes("UTF-8");

		tempFileName = CacheDirectory.getInstance(logContext).createTempPath();
		FileHandle textFile = new FileHandle(tempFileName, true, false, 64, true, logContext);
		textFile.setTemporary(true);
		textFile.write(body);
		textFile.flush();
		textFile.seek(0L);
		return textFile;
	}

	public DocumentItem[] getAttachments(boolean filtered) throws Exception
	{
		if (attachmentInfos == null) return null;
		Vector results = new Vector();
		for (int i = 0; i < attachmentInfos.length; i++)
		{
			if (!filtered || attachmentInfos[i].isUnavailable()) results.addElement(attachmentInfos[i]);
		}
		DocumentItem[] items = new DocumentItem[results.size()];
		results.copyInto(items);
		return items;
	}

	public boolean hasAttachments()
	{
		return attachmentInfos != null && attachmentInfos.length > 0;
	}

	public boolean isComplete()
	{
		return true;
	}

	/** The message's transport headers, or an empty text. */
	public String getBodyText()
	{
		String headers = getTransportHeaders();
		return headers == null ? "" : headers;
	}

	public void writeTo(DocumentItem item, OutputStream out) throws Exception
	{
		if (attachmentPaths == null || item.index < 0 || item.index >= attachmentPaths.size())
		{
			throw new IllegalArgumentException("Invalid attachmentInfo: " + item);
		}
		byte[] data = readBytes((String) attachmentPaths.elementAt(item.index), "3701", "0102");
		if (data != null) out.write(data);
		out.flush();
	}

	public void release()
	{
		attachmentInfos = null;
		if (tempFileName != null)
		{
			FileHandle.delete(tempFileName, logContext);
			tempFileName = null;
		}
	}

	public void setContentIds(HashSet selected)
	{
		if (attachmentInfos == null) return;
		for (int i = 0; i < attachmentInfos.length; i++)
		{
			DocumentItem info = attachmentInfos[i];
			if (selected.contains(info.internalId) || selected.contains(info.getUrl())) info.setAvailable(true);
		}
	}

	/** The subject. */
	public String getDisplayName()
	{
		return readText("\\", "0037");
	}

	/**
	 * A header from the transport headers; for From, To, CC, BCC and Subject the message's own
	 * properties are used where the transport headers lack them.
	 */
	public String getHeader(String name)
	{
		String headers = getTransportHeaders();
		if (headers != null)
		{
			String value = findHeader(headers, name);
			if (value != null) return value;
		}
		String key = name.toLowerCase(Locale.ENGLISH);
		if (key.equals("subject")) return readText("\\", "0037");
		if (key.equals("from")) return readText("\\", "0C1A");
		if (key.equals("to")) return readText("\\", "0E04");
		if (key.equals("cc")) return readText("\\", "0E03");
		if (key.equals("bcc")) return readText("\\", "0E02");
		return null;
	}

	/** The log name of the viewer. */
	public String getLocale()
	{
		return logContext;
	}

	// ---- reading the compound file

	private String getTransportHeaders()
	{
		if (transportHeaders == null) transportHeaders = readText("\\", "007D");
		return transportHeaders;
	}

	/** The text of the property in the storage at path, stored as UTF-16 or 8-bit text. */
	private String readText(String path, String tag)
	{
		try
		{
			byte[] data = readBytes(path, tag, "001F");
			if (data != null) return trimNull(new String(data, "UTF-16LE"));
			data = readBytes(path, tag, "001E");
			if (data != null) return trimNull(new String(data, "ISO-8859-1"));
		}
		catch (UnsupportedEncodingException e)
		{
			jiLogManager.handleException(logContext, e);
		}
		return null;
	}

	private byte[] readBytes(String path, String tag, String type)
	{
		String name = path + "__substg1.0_" + tag + type;
		if (!storage.getEntries().contains(name)) return null;
		EntryStream stream = storage.openStream(name);
		if (stream == null) return null;
		byte[] data = new byte[(int) stream.getSize()];
		int done = 0;
		while (done < data.length)
		{
			int n = stream.read(data, done, data.length - done);
			if (n <= 0) break;
			done += n;
		}
		return data;
	}

	private static String declaredCharset(byte[] html) throws Exception
	{
		String text = new String(html, "ISO-8859-1").toLowerCase(Locale.ENGLISH);
		int at = text.indexOf("charset=");
		if (at < 0) return null;
		int start = at + 8;
		while (start < text.length() && (text.charAt(start) == '"' || text.charAt(start) == '\'' || text.charAt(start) == ' ')) start++;
		int end = start;
		while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || "-_.:".indexOf(text.charAt(end)) >= 0)) end++;
		String name = text.substring(start, end);
		try
		{
			return name.length() > 0 && Charset.isSupported(name) ? name : null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String trimNull(String s)
	{
		int end = s.indexOf('\0');
		return end >= 0 ? s.substring(0, end) : s;
	}

	private static String findHeader(String headers, String name)
	{
		String[] lines = headers.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
			{
				StringBuffer value = new StringBuffer(lines[i].substring(colon + 1).trim());
				while (i + 1 < lines.length && lines[i + 1].length() > 0 && (lines[i + 1].charAt(0) == ' ' || lines[i + 1].charAt(0) == '\t'))
				{
					value.append(' ').append(lines[++i].trim());
				}
				return value.toString();
			}
		}
		return null;
	}

	private static String escape(String text)
	{
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else sb.append(c);
		}
		return sb.toString();
	}

	private static byte[] readAll(FileHandle fh) throws Exception
	{
		fh.seek(0L);
		byte[] data = new byte[(int) fh.length()];
		int done = 0;
		while (done < data.length)
		{
			int n = fh.read(data, done, data.length - done);
			if (n <= 0) break;
			done += n;
		}
		fh.seek(0L);
		return data;
	}

	/**
	 * The root directory entry is the first entry of the first directory sector; its class id
	 * lies 0x50 bytes into it. The header gives the sector shift at 0x1E and the first directory
	 * sector at 0x30.
	 */
	private static String readRootClassId(byte[] data) throws Exception
	{
		if (data.length < 512) throw new Exception("Not a compound file");
		int shift = (data[0x1E] & 0xFF) | ((data[0x1F] & 0xFF) << 8);
		long dirSector = (data[0x30] & 0xFFL) | ((data[0x31] & 0xFFL) << 8) | ((data[0x32] & 0xFFL) << 16) | ((data[0x33] & 0xFFL) << 24);
		long offset = ((dirSector + 1) << shift) + 0x50;
		if (shift < 7 || shift > 16 || offset + 16 > data.length) throw new Exception("Not a compound file");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++)
		{
			if (i == 4 || i == 6 || i == 8 || i == 10) sb.append('-');
			String hex = Integer.toHexString(data[(int) offset + i] & 0xFF).toUpperCase();
			if (hex.length() < 2) sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
}
