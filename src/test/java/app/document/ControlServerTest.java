/*
 * Checks that a viewer given a control servlet URL asks that server about the document while
 * opening a file. A local HTTP server picks its reply by the serverenv field of each request:
 * three operations get canned multipart replies and anything else gets 404. After loading, the
 * test reads the server's request log and the ServerEnvironment the viewer built.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.LocalHttpServer;
import app.util.NameValuePair;
import ji.parser.xml.tag.jiValidationValueNode;

/**
 * The control server: with controlServletUrl set, opening a document asks the server what it can
 * do and for the document's properties; the user's permissions decide what the viewer offers.
 * Opens windows (run under Xvfb).
 */
class ControlServerTest {

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A multipart/form-data reply to the serverenv operation op, one part a name and value. */
	static byte[] reply(String op, String... namesAndValues) throws Exception {
		// Names and values alternate, so an odd count throws at i + 1; reply(op, "writable",
		// "true") gives one part named writable holding true, then the closing --XyZ-- line.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(namesAndValues[i]).append("\"\r\n\r\n")
					.append(namesAndValues[i + 1]).append("\r\n");
		}
		body.append("--XyZ--\r\n");
		return LocalHttpServer.response("200 OK", "Content-Type: multipart/form-data; boundary=XyZ\r\nX-Op-Serviced: " + op
				+ "\r\nX-Server-Version: 4.0.4\r\nX-Daeja-Control: true\r\n", body.toString().getBytes("UTF-8"));
	}

	/** The operation a request asks for, its serverenv field. */
	static String operation(LocalHttpServer.Request r) throws Exception {
		// Finds the part named serverenv, skips any further header lines up to the blank line, and
		// captures the word its value starts with; returns null when there is no such part.
		Matcher m = Pattern.compile("name=\"serverenv\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(\\w+)").matcher(new String(r.body, "UTF-8"));
		return m.find() ? m.group(1) : null;
	}

	@Test
	void openingADocumentAsksTheServerAndItsPermissionsDecideTheOffer() throws Exception {
		try (LocalHttpServer server = new LocalHttpServer(r -> {
			try {
				String op = operation(r);
				if ("getserverfuncs".equals(op))
					return reply(op, "serverfuncsavailable", "getdocprops", "serverfuncsavailable", "getuserpermissions",
							"serverfuncsavailable", "redacttofile", "serverfuncsavailable", "redacttorepository");
				if ("getdocprops".equals(op))
					return reply(op, "redactabletype", "1", "writable", "true", "currentversion", "true");
				if ("getuserpermissions".equals(op))
					return reply(op, "userpermission", "redacttofile", "userrole", "clerk");
				return LocalHttpServer.response("404 Not Found", "", new byte[0]);
			} catch (Exception e) {
				// Wraps the checked exceptions of operation and reply so they can leave the
				// handler.
				throw new RuntimeException(e);
			}
		})) {
			String name = "control-open";
			File tif = new File(dir, "page.tif");
			Files.write(tif.toPath(), BurnToServerTest.page(20));
			DocumentViewer viewer = WindowStart.viewer(dir, name);
			frame = (Frame) viewer.getParent();
			viewer.startDocument(null);
			frame.setVisible(true);
			// Set before openFileAt, because the requests the test checks are the ones made during
			// the open.
			viewer.setStringOption(DocumentParameters.CONTROL_SERVLET_URL, server.url("/control?op=x"));

			viewer.openFileAt(tif.getPath(), 1);
			// Up to 200 polls of 50 ms, about ten seconds.
			for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);

			List<String> asked = new ArrayList<String>();
			for (LocalHttpServer.Request r : server.requests) asked.add(operation(r));
			// Exactly these two, in this order: getuserpermissions has a reply ready but is not
			// expected to be asked during the open.
			assertEquals(List.of("getserverfuncs", "getdocprops"), asked);
			// The query string given in the URL does not appear in the logged path.
			assertEquals("/control", server.requests.get(0).path);
			assertTrue(new String(server.requests.get(1).body, "UTF-8").contains(tif.getPath()));

			// the user may redact to a file, not to the repository: only the file is offered
			ServerEnvironment env = viewer.getServerEnvironment();
			assertTrue(env.canRedactToFile());
			assertFalse(env.canRedactToRepository());
			List offered = env.build(new NameValuePair[] { new NameValuePair("redactionDest", "") }, null).getAll("redactionDest");
			assertEquals(1, offered.size());
			assertEquals("file", ((jiValidationValueNode) offered.get(0)).getValueName());
		}
	}
}
