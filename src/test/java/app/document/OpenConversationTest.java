/*
 * Runs a named conversation end to end in a viewer opened from a window start, with a local HTTP
 * server set as the control servlet URL. The server answers four operations and gives 404 for the
 * rest. The conversation definition and an empty style sheet are written to a temporary folder,
 * and the viewer's options are pointed at them before a TIFF opens. The test then waits for the
 * ConversationDialog, picks the second stamp and presses the form's only button. It checks the
 * answers held by the viewer's store, that the dialog goes away, and that the server was asked for
 * the conversation data.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.LocalHttpServer;
import app.util.MultiValueMap2;
import ji.conversation.ui.ConversationDialog;

/**
 * A conversation named by openConversation: opening a document shows its form, the control
 * server filling its dynamic questions, and the answers sent from the form complete it.
 * Opens windows (run under Xvfb).
 */
class OpenConversationTest {

	/**
	 * JUnit gives each test a fresh folder, which holds the conversation definitions, the style
	 * sheet and the page.
	 */
	@TempDir
	File dir;

	/**
	 * Kept so that close can dispose the window start's frame after each test.
	 */
	private Frame frame;

	@AfterEach
	void close() {
		// Null when the test failed before the viewer was opened.
		if (frame != null) frame.dispose();
	}

	/**
	 * Defines one group of two questions, each of which takes a single answer that is validated
	 * dynamically. The layout puts a select for each question and a "next" button on every page.
	 * The styleSpec "forms" names the STYLES file written beside it.
	 */
	static final String CONVERSATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<conversation id=\"redact\" styleSpec=\"forms\">\n"
			+ " <questionGroup groupIndex=\"0\"><question id=\"redactionDest\"/><question id=\"stamp\"/></questionGroup>\n"
			+ " <responseConstraints questionId=\"redactionDest\">\n"
			+ "  <constraint type=\"fixed\" cardinality=\"1\"><validation dynamic=\"true\"/></constraint>\n"
			+ " </responseConstraints>\n"
			+ " <responseConstraints questionId=\"stamp\">\n"
			+ "  <constraint type=\"fixed\" cardinality=\"1\"><validation dynamic=\"true\"/></constraint>\n"
			+ " </responseConstraints>\n"
			+ " <conversationLayout uiType=\"defaultUI\" clientType=\"awt\">\n"
			+ "  <layoutPage pageNumber=\"*\">\n"
			+ "   <block type=\"questions\"><component name=\"select\" questionId=\"\"/></block>\n"
			+ "   <component name=\"button\" action=\"next\"/>\n"
			+ "  </layoutPage>\n"
			+ " </conversationLayout>\n"
			+ "</conversation>\n";

	/**
	 * An empty styles document, enough for the conversation's styleSpec to name a file that
	 * exists.
	 */
	static final String STYLES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<styles/>\n";

	/**
	 * Depth first, it adds each descendant of c that is an instance of type, in the order the
	 * containers hold them; c itself is not tested. The test relies on that order to tell the two
	 * choices apart.
	 */
	static void collect(Container c, Class type, List found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(child);
			if (child instanceof Container) collect((Container) child, type, found);
		}
	}

	/**
	 * Polls the open windows every 50 ms for up to 200 rounds, about ten seconds, and returns the
	 * first showing ConversationDialog. It returns null if none shows in that time.
	 */
	static Dialog shownForm() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof ConversationDialog && w.isShowing()) return (Dialog) w;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	void theNamedConversationShowsItsFormAndItsAnswersComplete() throws Exception {
		// The handler maps each request's operation to a reply; a checked exception inside it is
		// rethrown unchecked, because the lambda may not throw one.
		try (LocalHttpServer server = new LocalHttpServer(r -> {
			try {
				String op = ControlServerTest.operation(r);
				// Lists getdocprops, getuserpermissions and redacttofile, each after the key
				// serverfuncsavailable, in the name and value pairs the reply helper takes.
				if ("getserverfuncs".equals(op))
					return ControlServerTest.reply(op, "serverfuncsavailable", "getdocprops", "serverfuncsavailable", "getuserpermissions",
							"serverfuncsavailable", "redacttofile");
				if ("getdocprops".equals(op))
					return ControlServerTest.reply(op, "redactabletype", "1");
				if ("getuserpermissions".equals(op))
					return ControlServerTest.reply(op, "userpermission", "redacttofile");
				// Offers two stamps, so the form's second choice gets these two items, approved
				// first and draft second.
				if ("getconversationdata".equals(op))
					return ControlServerTest.reply(op, "stamp", "approved", "stamp", "draft");
				// Any other operation gets a 404 with an empty body.
				return LocalHttpServer.response("404 Not Found", "", new byte[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		})) {
			String name = "conversation-open";
			// The folder that conversationPath names; the conversation id "redact" matches
			// redact.xml inside it.
			File definitions = new File(dir, "conversations");
			definitions.mkdir();
			Files.writeString(new File(definitions, "redact.xml").toPath(), CONVERSATION);
			Files.writeString(new File(definitions, "forms.xml").toPath(), STYLES);
			File tif = new File(dir, "page.tif");
			Files.write(tif.toPath(), BurnToServerTest.page(20));
			DocumentViewer viewer = WindowStart.viewer(dir, name);
			frame = (Frame) viewer.getParent();
			viewer.startDocument(null);
			frame.setVisible(true);
			// The three options are set after the frame shows but before the file opens, so the
			// open that starts the conversation sees them.
			viewer.setStringOption(DocumentParameters.CONTROL_SERVLET_URL, server.url("/control"));
			viewer.setStringOption(DocumentParameters.openConversation, "redact");
			viewer.setStringOption(DocumentParameters.conversationPath, definitions.getPath());

			viewer.openFileAt(tif.getPath(), 1);
			Dialog form = shownForm();
			assertNotNull(form, "no conversation form shown");

			// one choice a question: the destination the user may redact to, the stamps the server offers
			List<Choice> choices = new ArrayList<Choice>();
			collect(form, Choice.class, choices);
			// One item for the destination and two for the stamps; select(1) then picks draft.
			assertEquals(2, choices.size());
			assertEquals(1, choices.get(0).getItemCount());
			assertEquals(2, choices.get(1).getItemCount());
			choices.get(1).select(1);

			List<Button> buttons = new ArrayList<Button>();
			collect(form, Button.class, buttons);
			// The layout has a single button, the "next" one.
			Button next = buttons.get(0);
			// Dispatching the ActionEvent straight to the button runs its listeners on this
			// thread, so the answers are in place when the next line reads them.
			next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, next.getActionCommand()));

			// The test treats a null store as a conversation that did not complete.
			MultiValueMap2 answers = viewer.getStore(false);
			assertNotNull(answers, "the conversation did not complete");
			// The destination was left at its only item.
			assertEquals("file", answers.getString("redactionDest"));
			assertEquals("draft", answers.getString("stamp"));
			// the dialog disposes itself later (asyncDispose)
			for (int i = 0; i < 100 && form.isDisplayable(); i++) Thread.sleep(50);
			assertFalse(form.isDisplayable());
			List<String> asked = new ArrayList<String>();
			// Each request the server received is recorded, so the gathered operations also serve
			// as the failure message.
			for (LocalHttpServer.Request r : server.requests) asked.add(ControlServerTest.operation(r));
			assertTrue(asked.contains("getconversationdata"), asked.toString());
		}
	}
}
