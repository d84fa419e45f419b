package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ImageView;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.AttachmentResolver;
import app.util.ConfigStore;
import lorvarix.filter.email.HtmlEmailEditorKit;

/**
 * HTML pages and e-mail (EML, MSG) open in a viewer built as the window start builds it and paint
 * their pages; an e-mail gives its attachments to the view; an embedded image is drawn through the
 * document pool, and a broken one shows the pooled viewer's error document without a hang. Opens
 * windows (run under Xvfb).
 */
class HtmlEmailDocumentsTest {

	private static final int RED = 0xFF0000;
	private static final int BLUE = 0x0000FF;
	private static final int HEADER_GREY = 0xD2D2D2;
	private static final int GREEN = 0x00FF00;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A 120 x 60 red PNG with a blue block in its middle. */
	private static byte[] picture() throws IOException {
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 120, 60);
		g.setColor(Color.blue);
		g.fillRect(30, 15, 60, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] tiff() throws IOException {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "tiff", out);
		return out.toByteArray();
	}

	private File write(String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text.replace("\n", "\r\n"), StandardCharsets.ISO_8859_1);
		return file;
	}

	/** An e-mail whose HTML body shows a cid: image, the part holding the given bytes. */
	private File inlineMail(byte[] image) throws IOException {
		return inlineMail(image, 1);
	}

	/** The same mail with its picture shown copies times. */
	private File inlineMail(byte[] image, int copies) throws IOException {
		return write("inline.eml", "From: Alice <alice@example.org>\nTo: Bob <bob@example.org>\nSubject: Inline\n"
				+ "MIME-Version: 1.0\nContent-Type: multipart/related; boundary=\"B2\"\n\n--B2\n"
				+ "Content-Type: text/html; charset=us-ascii\n\n"
				+ "<html><body>" + "<p>Picture below:</p><img src=\"cid:pic1@example.org\">".repeat(copies) + "</body></html>\n\n--B2\n"
				+ "Content-Type: image/png; name=\"pic.png\"\nContent-ID: <pic1@example.org>\n"
				+ "Content-Transfer-Encoding: base64\n\n" + Base64.getMimeEncoder().encodeToString(image) + "\n--B2--\n");
	}

	/** A viewer as the window start builds it, in a frame, started; the options are set before the open. */
	private DocumentViewer open(String name, File file, boolean pooledImages, DocumentConfig.BooleanOption... on) throws Exception {
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		ConfigStore.setBoolean(DocumentParameters.customEmailImageRender, pooledImages, name);
		for (DocumentConfig.BooleanOption option : on) ConfigStore.setBoolean(option, true, name);
		viewer.openFileAt(file.getPath(), 1);
		for (int i = 0; i < 400 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	/** The pages the viewer saves, read back. */
	private BufferedImage[] pages(DocumentViewer viewer) throws Exception {
		File saved = new File(dir, "saved.tif");
		viewer.save(saved.getPath());
		try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			BufferedImage[] pages = new BufferedImage[reader.getNumImages(true)];
			for (int i = 0; i < pages.length; i++) pages[i] = reader.read(i);
			return pages;
		}
	}

	private static int count(BufferedImage[] pages, int rgb) {
		int n = 0;
		for (BufferedImage page : pages) {
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					n += ((page.getRGB(x, y) & 0xFFFFFF) == rgb) ? 1 : 0;
				}
			}
		}
		return n;
	}

	private static String written(DocumentViewer viewer, DocumentItem item) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		viewer.document.writeItemTo(item, out);
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	@Test
	void htmlPagePaintsTextLinkTableAndImage() throws Exception {
		File png = new File(dir, "pic.png");
		Files.write(png.toPath(), picture());
		File html = write("page.html", "<html><head><title>T</title></head><body><h1>Heading</h1><p>First paragraph.</p>"
				+ "<p>A <a href=\"http://127.0.0.1:9/x\">link here</a>.</p><table border=\"1\"><tr><td>A1</td><td>B1</td></tr>"
				+ "<tr><td>A2</td><td>B2</td></tr></table><ul><li>one</li><li>two</li></ul>"
				+ "<img src=\"" + png.toURI().toString().replace("file:/", "file:///") + "\" width=\"120\" height=\"60\"></body></html>");

		BufferedImage[] pages = pages(open("html-page", html, false));

		assertTrue(count(pages, 0) > 500, "text");
		assertTrue(count(pages, BLUE) > 2000, "the image's block and the link");
		assertTrue(count(pages, RED) > 8000, "the image");
		// The table's rows are as high as their text, so everything lies in the page's top half.
		assertTrue(lowest(pages[0], RED) < pages[0].getHeight() / 2, "table rows spread over the page");
	}

	/** A pre block longer than a page goes on line under line over the pages: none of its pages is left empty. */
	@Test
	void longPreBlockFillsEveryPage() throws Exception {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 200; i++) lines.append("Line ").append(i).append(" of the plain text in a pre block.\n");
		File html = write("pre.html", "<html><body><pre>" + lines + "</pre></body></html>");

		BufferedImage[] pages = pages(open("html-pre", html, false));

		assertTrue(pages.length >= 3, pages.length + " pages");
		for (int i = 0; i < pages.length; i++) assertTrue(count(new BufferedImage[] {pages[i]}, 0) > 500, "page " + (i + 1));
	}

	/** A block styled page-break-before starts the next page. */
	@Test
	void pageBreakBeforeStartsTheNextPage() throws Exception {
		File html = write("break.html", "<html><body><p>First page.</p>"
				+ "<div style=\"page-break-before: always\"><p>Second page.</p></div></body></html>");

		BufferedImage[] pages = pages(open("html-break", html, false));

		assertEquals(2, pages.length);
		assertTrue(count(new BufferedImage[] {pages[1]}, 0) > 50, "the text after the break");
	}

	/** The layout is repeated until it settles, so a page whose table moves its end down keeps that end. */
	@Test
	void endOfALongPageIsDrawn() throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 60; i++) body.append("<p>Paragraph ").append(i).append(": The quick brown fox jumps over the lazy dog, again and again, to fill the line with words.</p>");
		body.append("<table border=\"1\">");
		for (int i = 0; i < 10; i++) body.append("<tr><td>Row ").append(i).append(" A</td><td>Row ").append(i).append(" B</td></tr>");
		File html = write("end.html", "<html><body>" + body + "</table><p style=\"color: #0000FF\">The end.</p></body></html>");

		BufferedImage[] pages = pages(open("html-end", html, false));

		assertTrue(count(pages, BLUE) > 50, "the last paragraph");
	}

	/** A table's background ends with its last row, on the last of the pages the table crosses. */
	@Test
	void tableBackgroundEndsWithItsLastRow() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 120; i++) rows.append("<tr><td>Row ").append(i).append(" A</td><td>Row ").append(i).append(" B</td></tr>");
		File html = write("green.html", "<html><body><table border=\"1\" style=\"background-color: #00FF00\">" + rows
				+ "</table><p>After the table.</p></body></html>");

		BufferedImage[] pages = pages(open("html-green", html, false));
		BufferedImage last = pages[pages.length - 1];

		assertTrue(pages.length >= 3, pages.length + " pages");
		assertTrue(lowest(last, GREEN) < last.getHeight() / 2, "background down to " + lowest(last, GREEN));
	}

	/** A table row that would cross the bottom of a page starts the next page whole. */
	@Test
	void tableRowCrossingThePageEndStartsTheNextPage() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 60; i++) rows.append("<tr><td>[A").append(i).append("]<br>[B").append(i).append("]<br>[C").append(i).append("]</td><td>x</td></tr>");
		File html = write("rows.html", "<html><body><table>" + rows + "</table></body></html>");

		DocumentViewer viewer = open("html-rows", html, false);
		BufferedImage[] pages = pages(viewer);

		assertTrue(pages.length >= 3, pages.length + " pages");
		for (int i = 0; i < pages.length; i++) {
			String text = viewer.document.getPageImage(i).text;
			assertTrue(text.startsWith("[A"), "page " + (i + 1) + ": " + text);
		}
	}

	/** An image given by a path relative to the page is read beside the page. */
	@Test
	void relativeImageIsReadBesideThePage() throws Exception {
		Files.write(new File(dir, "red.png").toPath(), picture());
		File html = write("rel.html", "<html><body><img src=\"red.png\" width=\"120\" height=\"60\"></body></html>");

		BufferedImage[] pages = pages(open("html-relative", html, false));

		assertTrue(count(pages, RED) > 8000 && count(pages, BLUE) > 2000);
	}

	/** An e-mail image view without a message source loads a remote image only while loading external images is on. */
	@Test
	void remoteImageWithoutMessageIsLoadedOnlyWithExternalImagesOn() throws Exception {
		assertNull(imageUrl(false));
		assertEquals("http://127.0.0.1:9/pic.png", imageUrl(true));
	}

	/** The address the image view of an e-mail kit without a message source loads its remote image from. */
	private static String imageUrl(boolean loadExternal) throws Exception {
		HtmlEmailEditorKit kit = new HtmlEmailEditorKit(null, loadExternal, "remote-image", 0, true);
		HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
		kit.read(new StringReader("<html><body><img src=\"http://127.0.0.1:9/pic.png\"></body></html>"), document, 0);
		Element img = document.getElement(document.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.IMG);
		URL url = ((ImageView) kit.getViewFactory().create(img)).getImageURL();
		return url == null ? null : url.toExternalForm();
	}

	/** The lowest row of the page holding the colour. */
	private static int lowest(BufferedImage page, int rgb) {
		int row = -1;
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				if ((page.getRGB(x, y) & 0xFFFFFF) == rgb) row = y;
			}
		}
		return row;
	}

	@Test
	void emlPaintsHeaderAndBodyAndGivesItsAttachments() throws Exception {
		File eml = write("mail.eml", "From: Alice <alice@example.org>\nTo: Bob <bob@example.org>\nSubject: Two attachments\n"
				+ "Date: Mon, 14 Dec 2026 10:00:00 +0000\nMIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"B1\"\n\n"
				+ "--B1\nContent-Type: text/plain; charset=us-ascii\n\nHello Bob, the body.\n\n--B1\n"
				+ "Content-Type: image/tiff; name=\"scan.tif\"\nContent-Disposition: attachment; filename=\"scan.tif\"\n"
				+ "Content-Transfer-Encoding: base64\n\n" + Base64.getMimeEncoder().encodeToString(tiff()) + "\n--B1\n"
				+ "Content-Type: text/plain; name=\"notes.txt\"\nContent-Disposition: attachment; filename=\"notes.txt\"\n\n"
				+ "Attached notes.\n--B1--\n");

		DocumentViewer viewer = open("eml-mail", eml, false);
		DocumentItem[] items = viewer.document.getDocumentsList();

		assertEquals(2, items.length);
		assertEquals("scan.tif", items[0].filename);
		assertEquals("notes.txt", items[1].filename);
		assertTrue(written(viewer, items[1]).startsWith("Attached notes."));
		assertEquals(tiff().length, written(viewer, items[0]).length());
		// An attachment reference opens as a local copy of the attachment.
		String copy = AttachmentResolver.resolveAttachmentReference(eml.getPath() + "#attach=2", eml.getPath(), viewer,
				"eml-mail", viewer.document.getNetLoader(), true);
		assertTrue(Files.readString(new File(copy).toPath()).startsWith("Attached notes."), copy);
		BufferedImage[] pages = pages(viewer);
		assertTrue(count(pages, HEADER_GREY) > 10000 && count(pages, 0) > 500);
	}

	@Test
	void msgPaintsHeaderAndGivesItsAttachment() throws Exception {
		File msg = new File(dir, "mail.msg");
		try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(msg)) {
			DirectoryEntry root = fs.getRoot();
			root.setStorageClsid(new ClassID("{00020D0B-0000-0000-C000-000000000046}"));
			text(root, "0037", "Quarterly figures");
			text(root, "0C1A", "Carol");
			text(root, "0E04", "Dave");
			text(root, "1000", "Dear Dave, the figures are attached.");
			DirectoryEntry attachment = root.createDirectory("__attach_version1.0_#00000000");
			text(attachment, "3707", "figures.txt");
			text(attachment, "370E", "text/plain");
			attachment.createDocument("__substg1.0_37010102", new ByteArrayInputStream("1,2,3\n".getBytes(StandardCharsets.US_ASCII)));
			fs.writeFilesystem(out);
		}

		DocumentViewer viewer = open("msg-mail", msg, false);
		DocumentItem[] items = viewer.document.getDocumentsList();

		assertEquals(1, items.length);
		assertEquals("figures.txt", items[0].filename);
		assertEquals("1,2,3\n", written(viewer, items[0]));
		BufferedImage[] pages = pages(viewer);
		assertTrue(count(pages, HEADER_GREY) > 10000 && count(pages, 0) > 500);
	}

	/** Asserts that the viewer laid out the text on its first page. */
	private static void assertShows(String text, DocumentViewer viewer) {
		String shown = viewer.document.getPageImage(0).text;
		assertTrue(shown.contains(text), shown);
	}

	/** A plain-text body's character whose bytes straddle the end of the line wrapper's 320-byte buffer stays whole. */
	@Test
	void plainTextCharacterAcrossTheWrapBufferStaysWhole() throws Exception {
		String body = ("a".repeat(77) + "\n").repeat(4) + "caf\u00e9 au lait.";
		File eml = write("wrap.eml", "From: Alice <alice@example.org>\nSubject: Wrap\nMIME-Version: 1.0\n"
				+ "Content-Type: text/plain; charset=utf-8\n\n" + new String(body.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\n");

		assertShows("caf\u00e9 au lait.", open("eml-wrap", eml, false));
	}

	/** A plain-text body whose type is written in capitals is still shown as plain text. */
	@Test
	void plainTextTypeInCapitalsIsShownAsText() throws Exception {
		File eml = write("caps.eml", "From: Alice <alice@example.org>\nSubject: Caps\nMIME-Version: 1.0\n"
				+ "Content-Type: TEXT/PLAIN; charset=us-ascii\n\nIf a<b then b>a.\n");

		assertShows("If a<b then b>a.", open("eml-caps", eml, false));
	}

	/** With a lone text attachment taken as the body, a message whose one part is an inline image still opens. */
	@Test
	void inlineImageAloneOpensWithTextAttachmentAsBody() throws Exception {
		File eml = write("picture.eml", "From: Alice <alice@example.org>\nSubject: Only a picture\nMIME-Version: 1.0\n"
				+ "Content-Type: multipart/related; boundary=\"B3\"\n\n--B3\nContent-Type: image/png\nContent-ID: <pic1@example.org>\n"
				+ "Content-Transfer-Encoding: base64\n\n" + Base64.getMimeEncoder().encodeToString(picture()) + "\n--B3--\n");

		assertShows("Only a picture", open("eml-picture", eml, false, DocumentParameters.TEXT_ATTACHMENT_AS_BODY));
	}

	/** The HTML body of a .msg, stored as bytes, is read in the charset its page declares. */
	@Test
	void msgHtmlBodyIsReadInItsDeclaredCharset() throws Exception {
		File msg = new File(dir, "html.msg");
		try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(msg)) {
			DirectoryEntry root = fs.getRoot();
			root.setStorageClsid(new ClassID("{00020D0B-0000-0000-C000-000000000046}"));
			text(root, "0037", "Menu");
			root.createDocument("__substg1.0_10130102", new ByteArrayInputStream(("<html><head><meta http-equiv=\"Content-Type\" "
					+ "content=\"text/html; charset=windows-1252\"></head><body><p>Caf\u00e9 au lait</p></body></html>").getBytes("windows-1252")));
			fs.writeFilesystem(out);
		}

		assertShows("Caf\u00e9 au lait", open("msg-html", msg, false));
	}

	/** A text file that starts with the UTF-32 little-endian mark is read as UTF-32LE. */
	@Test
	void utf32LittleEndianTextIsReadByItsMark() throws Exception {
		File text = new File(dir, "utf32.txt");
		Files.write(text.toPath(), "\uFEFFCaf\u00e9 au lait\n".getBytes("UTF-32LE"));

		assertShows("Caf\u00e9 au lait", open("text-utf32", text, false));
	}

	private static void text(DirectoryEntry storage, String tag, String value) throws IOException {
		storage.createDocument("__substg1.0_" + tag + "001F", new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16LE)));
	}

	@Test
	void inlineImageIsDrawnThroughTheDocumentPool() throws Exception {
		BufferedImage[] pages = pages(open("pool-inline", inlineMail(picture()), true));

		assertTrue(count(pages, RED) > 2000 && count(pages, BLUE) > 1000);
	}

	/** An image shown twice is drawn twice through the document pool: the second time the pooled document already holds it. */
	@Test
	void inlineImageShownTwiceIsDrawnTwiceThroughTheDocumentPool() throws Exception {
		BufferedImage[] pages = pages(open("pool-twice", inlineMail(picture(), 2), true));

		assertTrue(count(pages, RED) > 16000, count(pages, RED) + " red pixels");
	}

	/** The pooled viewer opens its error document for an image it can't read while the e-mail is laid out. */
	@Test
	void brokenInlineImageShowsTheErrorDocumentWithoutAHang() throws Exception {
		File eml = inlineMail("not an image at all".getBytes(StandardCharsets.US_ASCII));

		BufferedImage[] pages = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> pages(open("pool-broken", eml, true)));

		assertEquals(0, count(pages, RED));
		assertTrue(count(pages, 0) > 500);
	}
}
