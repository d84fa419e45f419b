package app.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.WindowStart;
import ji.streamer.cache.SplitterSession;
import ji.streamer.servlet.ViewerContext;
import ji.streamer.splitter.DocumentSplitter;

/**
 * The print-to-PDF servlet in Jetty, entered behind its licence gate: a start request with a
 * session prints the document to a PDF in the background, status requests follow it, and the
 * finished PDF is downloaded by its id.
 */
class PrintServletTest {

	/** The print servlet as its container calls it, from right after the licence check. */
	public static class BehindTheGate extends PrintServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			request.getSession(true);
			try {
				processRequest(request, response, new ViewerContext(request, 3, serverConfig));
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	@TempDir
	File dir;

	private Server server;
	private ServletContextHandler context;
	private ServletHolder holder;
	private String cookie;

	@AfterEach
	void stop() throws Exception {
		if (server != null) server.stop();
	}

	private String start() throws Exception {
		File config = new File(dir, "bootstrap.properties");
		Files.write(config.toPath(), ("cachePath=" + new File(dir, "cache").getPath().replace('\\', '/') + "\n").getBytes("UTF-8"));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		holder = new ServletHolder("print", BehindTheGate.class);
		holder.setInitParameter("configLocation", config.getPath());
		holder.setInitParameter("configDir", dir.getPath());
		holder.setInitParameter("outputDirectory", new File(dir, "out").getPath());
		context.addServlet(holder, "/print");
		server.setHandler(context);
		server.start();
		return "http://127.0.0.1:" + connector.getLocalPort() + "/print";
	}

	/** GETs url in this test's session; answers the body, or the status code when it is an error. */
	private byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) cookie = set.split(";")[0];
		if (c.getResponseCode() >= 400) return ("HTTP " + c.getResponseCode()).getBytes("UTF-8");
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Starts a print of the document and follows its status to the end; answers the last status. */
	private String print(String servlet, String document) throws Exception {
		String status = new String(get(servlet + "?docId=" + URLEncoder.encode(document, "UTF-8")), "UTF-8");
		for (int i = 0; i < 300 && status.contains("<printing>"); i++) {
			Thread.sleep(100);
			status = new String(get(servlet + "?print_op=status"), "UTF-8");
		}
		return status;
	}

	@Test
	void aTwoPageTiffPrintsToATwoPagePdfDownloadedByItsId() throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		String servlet = start();

		String status = print(servlet, tif.getPath());

		assertTrue(status.contains("<complete>"), status);
		Matcher url = Pattern.compile("<url>\\s*\\?(\\S+)\\s*</url>").matcher(status);
		assertTrue(url.find(), status);
		byte[] pdf = get(servlet + "?" + url.group(1).replace("&amp;", "&"));
		try (PDDocument document = Loader.loadPDF(pdf)) {
			assertEquals(2, document.getNumberOfPages());
			// each page holds its 40 x 40 block, scaled to the paper, the landscape pages upright on it:
			// the first page's block on the left, the second's on the right, at one height
			PDFRenderer renderer = new PDFRenderer(document);
			java.awt.Rectangle[] blocks = new java.awt.Rectangle[2];
			for (int i = 0; i < 2; i++) {
				java.awt.Rectangle block = blocks[i] = dark(renderer.renderImage(i));
				assertTrue(block != null && block.width > 40, "page " + (i + 1) + ": " + block);
				assertEquals(1.0, block.width / (double) block.height, 0.1, "page " + (i + 1) + ": " + block);
			}
			assertTrue(blocks[0].x < 150 && blocks[1].x > 300 && blocks[0].y == blocks[1].y, blocks[0] + " " + blocks[1]);
		}
		// another session may not download it
		cookie = null;
		assertEquals("HTTP 403", new String(get(servlet + "?" + url.group(1).replace("&amp;", "&")), "UTF-8"));
	}

	@Test
	void aDocumentThatIsNotThereGivesTheErrorReply() throws Exception {
		String servlet = start();

		String status = print(servlet, new File(dir, "missing.tif").getPath());

		assertTrue(status.contains("<error>") && status.contains("Printing failed."), status);
	}

	/** A session that ends takes the documents it loaded with it: the servlet's cache keeps none of them. */
	@Test
	void aSessionThatEndsLeavesNoDocumentInTheServletsCache() throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		String servlet = start();
		assertTrue(print(servlet, tif.getPath()).contains("<complete>"));

		String id = context.getSessionHandler().getSessionIdManager().getId(cookie.substring(cookie.indexOf('=') + 1));
		context.getSessionHandler().getSession(id).invalidate();

		assertNull(((PrintServlet) holder.getServlet()).sessionCache.getSession(id).getDocument(tif.getPath()));
	}

	/** A PDF that cannot be written (the disk is full) fails the print; it is not passed as done. */
	@Test
	void aPdfThatCannotBeWrittenFailsThePrint() throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};

		ServletException failed = assertThrows(ServletException.class, () -> PrintServlet.renderDocument(
				new DocumentSplitter(tif.getPath(), new SplitterSession("s"), false, null, null, null), full, new PrintSettings(null)));
		assertTrue(String.valueOf(failed.getCause()).contains("No space left on device"), String.valueOf(failed.getCause()));
	}

	/** Split at the page breaks, each page of the two prints its own page. */
	@Test
	void pagesSplitAtPageBreaksPrintEachItsOwnPage() throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

		PrintServlet.renderDocument(new DocumentSplitter(tif.getPath(), new SplitterSession("s"), false, null, null, null), out,
				new PrintSettings(null) {
					@Override
					public boolean isSplitAtPageBreak() {
						return true;
					}
				});

		try (PDDocument document = Loader.loadPDF(out.toByteArray())) {
			PDFRenderer renderer = new PDFRenderer(document);
			java.awt.Rectangle first = dark(renderer.renderImage(0));
			java.awt.Rectangle second = dark(renderer.renderImage(1));
			assertTrue(first.x < 150 && second.x > 300, first + " " + second);
		}
	}

	/** The box round the dark pixels of image, or null. */
	private static java.awt.Rectangle dark(BufferedImage image) {
		java.awt.Rectangle box = null;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 200) {
					java.awt.Rectangle p = new java.awt.Rectangle(x, y, 1, 1);
					box = box == null ? p : box.union(p);
				}
			}
		}
		return box;
	}
}
