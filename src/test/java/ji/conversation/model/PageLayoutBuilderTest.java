/*
 * Extends ConversationReadTest's definition with a layout whose single page, numbered *, names one
 * heading component, then asks that page what it collects. The question-free case must still
 * return the layout's own component.
 */
package ji.conversation.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ji.conversation.Stage;
import ji.parser.xml.XmlNode;

/**
 * The components a page of a conversation's layout shows.
 */
class PageLayoutBuilderTest
{
    @TempDir
    Path dir;

    /**
     * The layout element is inserted just before the closing conversation tag.
     */
    static final String XML = ConversationReadTest.XML.replace("</conversation>",
        " <conversationLayout uiType=\"defaultUI\" clientType=\"html\">\n"
        + "  <layoutPage pageNumber=\"*\"><component name=\"heading\"/></layoutPage>\n"
        + " </conversationLayout>\n"
        + "</conversation>");

    /**
     * With no page of questions the layout's own components are still collected.
     */
    @Test
    void aLayoutWithNoQuestionsCollectsItsComponents() throws Exception
    {
        Conversation c = ConversationReadTest.read(XML);
        // Entry 0 of the renderer is the layout page declared in XML.
        Stage page = c.getRenderer().getEntry(0);

        // The definition source points at the empty temporary folder; the other arguments to
        // collect are null.
        Collection items = page.collect(new DefinitionSource(dir.toString(), "test"), null, c, null);

        assertEquals(1, items.size());
        // Each collected item is an XmlNode, and the only one expected is the component named
        // heading.
        assertEquals("heading", ((XmlNode) items.iterator().next()).getValue("name"));
    }
}
