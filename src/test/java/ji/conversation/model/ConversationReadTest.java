/*
 * Reads a small conversation definition through Conversation.read and checks what the model
 * exposes: questions as Formatter sections, response constraints as a Constraint holding its fixed
 * values, and a question constraint as a Filter. The round-trip test calls prepare, writes the
 * model with save, reads that output again and expects the same node tree. PageLayoutBuilderTest
 * reuses read and XML, adding a layout to the definition.
 */
package ji.conversation.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import ji.conversation.Constraint;
import ji.conversation.Filter;
import ji.conversation.Formatter;
import ji.parser.xml.PathStep;

class ConversationReadTest
{
    /**
     * Two questions sit in one group, and only color has response constraints, with blue, the
     * second of its two values, marked as default. The &amp; entity checks that label text comes
     * back unescaped.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<conversation id=\"paint\" styleSpec=\"forms\">\n"
        + " <questionGroup groupIndex=\"0\">\n"
        + "  <question id=\"color\"><label>Colour &amp; shade</label></question>\n"
        + "  <question id=\"note\"/>\n"
        + " </questionGroup>\n"
        + " <responseConstraints questionId=\"color\" type=\"choice\">\n"
        + "  <constraint type=\"fixed\" cardinality=\"1\"><validation>\n"
        + "   <value index=\"0\">red</value><value index=\"1\" default=\"true\">blue</value>\n"
        + "  </validation></constraint>\n"
        + " </responseConstraints>\n"
        + "</conversation>\n";

    static Conversation read(String xml) throws Exception
    {
        // The UTF-8 bytes of xml are parsed into a new Conversation with the id paint; the second
        // argument to read is null.
        return (Conversation) new Conversation("paint").read(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    }

    @Test
    void readsQuestionsAndConstraintsBack() throws Exception
    {
        Conversation c = read(XML);
        assertTrue(c.isParsed());
        // The styleSpec value forms comes back as the mime type forms.xml.
        assertEquals("forms.xml", c.getMimeType());
        assertEquals(1, c.getCount());
        // Section 0 of child 0 is the color question, and its label is looked up by the language
        // code en.
        Formatter color = (Formatter) c.getChild(0).getSections().get(0);
        assertEquals("color", color.getPattern());
        assertEquals("Colour & shade", color.decode("en"));
        // getLabel gives the type from the responseConstraints element, choice.
        assertEquals("choice", c.getLabel("color"));
        // Option 1 is the value written with index 1, blue.
        assertEquals("blue", c.getOption("color", 1).getName());
        Constraint fixed = c.getValidator("color");
        assertTrue(fixed.isValid());
        assertEquals(2, fixed.getArguments().size());
        // The description is blue, the value flagged as default, not the first value, red.
        assertEquals("blue", c.getDescription("color"));
    }

    /**
     * A constraint may name its validator class; the name is loaded as written, capitals and all.
     */
    @Test
    void aConstraintNamingItsValidatorClassGetsThatValidator() throws Exception
    {
        // The short type fixed is swapped for a full class name, and that validator must still
        // hold both values.
        Conversation c = read(XML.replace("type=\"fixed\"", "type=\"ji.conversation.validation.FixedValidator\""));
        Constraint named = (Constraint) c.getAttributeList("color").get(0);
        assertEquals(2, named.getArguments().size());
    }

    /**
     * A question constraint of no type accepts every answer, so it rejects none.
     */
    @Test
    void aQuestionConstraintOfNoTypeRejectsNoAnswers() throws Exception
    {
        Conversation c = read(XML.replace(" </questionGroup>\n",
            " </questionGroup>\n <questionConstraints questionId=\"note\"><constraint/></questionConstraints>\n"));
        // The empty constraint is found by a path whose predicate matches the questionId
        // attribute.
        Filter rule = (Filter) c.getRoot().findNode(PathStep.parse("questionConstraints[@questionId=note]/constraint"));
        // A response for c1 with no answers in it.
        jiConversationResponse answers = new jiConversationResponse("c1");
        assertTrue(rule.accepts(answers));
        assertFalse(rule.rejects(answers));
    }

    @Test
    void writtenDocumentReadsBackTheSame() throws Exception
    {
        Conversation c = read(XML);
        c.prepare();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.save(out);
        Conversation again = read(out.toString("UTF-8"));
        assertEquals("Colour & shade", ((Formatter) again.getChild(0).getSections().get(0)).decode("en"));
        // Together the two questions' attribute lists hold two entries after the round trip, so
        // nothing was dropped or duplicated.
        assertEquals(2, again.getAttributeList("color").size() + again.getAttributeList("note").size());
        // The serialized node trees of the first and second reads must match exactly.
        assertEquals(c.getRoot().toXmlString(), again.getRoot().toXmlString());
    }
}
