/*
 * Loads a one-question conversation definition from a temporary folder through
 * ServerConversationHandler and drives it with posted answers. submit starts correspondence c1 and
 * registers a listener that records each status index it reports. importFrom takes one posted
 * answer map and writes the response page to a stream. The invalid answer must leave the page at
 * group 0 without status 8; the valid one must dismiss the page, store the value and bring status
 * 8.
 */
package ji.conversation.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ji.conversation.Context;
import ji.conversation.Field2;

class ServerConversationHandlerTest
{
    @TempDir
    Path dir;

    /**
     * The color question takes exactly one fixed value, red or blue, so an answer of green is
     * outside the list.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<conversation id=\"paint\">\n"
        + " <questionGroup groupIndex=\"0\"><question id=\"color\"/></questionGroup>\n"
        + " <responseConstraints questionId=\"color\">\n"
        + "  <constraint type=\"fixed\" cardinality=\"1\"><validation>\n"
        + "   <value index=\"0\">red</value><value index=\"1\">blue</value>\n"
        + "  </validation></constraint>\n"
        + " </responseConstraints>\n"
        + " <conversationLayout uiType=\"defaultUI\" clientType=\"html\"/>\n"
        + "</conversation>\n";

    /**
     * One post of the next action on question group 0 for correspondence c1, with color as the
     * only answer.
     */
    static Map<String, String> answer(String color)
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put("correspondenceId", "c1");
        data.put("questionGroup", "0");
        data.put("action", "next");
        data.put("color", color);
        return data;
    }

    @Test
    void answersTheQuestionOfALoadedDefinition() throws Exception
    {
        Files.writeString(dir.resolve("paint.xml"), XML);
        ServerConversationHandler handler = new ServerConversationHandler(dir.toString(), "test");
        List<Integer> statuses = new ArrayList<Integer>();
        // The definition file is named paint.xml, and "paint" is the id passed here.
        Context correspondence = handler.submit("paint", "c1", 0, item -> statuses.add(item.getIndex()), "test");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For the rejected answer, importFrom returns null and the page written back stays at
        // currentPage 0.
        assertNull(handler.importFrom(out, answer("green")));
        assertTrue(out.toString("UTF-8").contains("currentPage=\"0\""), out.toString("UTF-8"));
        assertTrue(!statuses.contains(8));

        // The buffer is cleared so the next check sees only the second response.
        out.reset();
        handler.importFrom(out, answer("blue"));
        assertTrue(out.toString("UTF-8").contains("action=\"dismiss\""), out.toString("UTF-8"));
        // The answer is read back from the correspondence's document, in the first item of the
        // color section.
        Field2 color = (Field2) correspondence.getDocument().getSection("color").getItems().get(0);
        assertEquals("blue", color.getValue2());
        assertTrue(statuses.contains(8));
    }
}
