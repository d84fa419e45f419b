package ji.parser.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlParser2Test
{
    /** Records the events as text, one entry per call. */
    static class Recorder implements XmlHandler
    {
        List<String> events = new ArrayList<String>();
        RuntimeException failOn;

        public void startDocument() { events.add("doc"); }
        public void endDocument() { events.add("/doc"); }
        public void startElement(String tag, Hashtable attributes)
        {
            if (failOn != null && tag.equals("b"))
                throw failOn;
            events.add("<" + tag + attributes + ">");
        }
        public void endElement(String tag) { events.add("</" + tag + ">"); }
        public void addText(String text) { events.add("'" + text + "'"); }
    }

    @Test
    void handsOnElementsAttributesAndEscapedText() throws Exception
    {
        // The DOCTYPE is the one PersistentDocument.write puts out; its DTD is not there.
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE a PUBLIC \"-//X//DTD a//EN\" \"\">\n"
            + "<a id=\"x &amp; y\">\n  <b>one &lt;2&gt; <![CDATA[& three]]></b>\n</a>";
        Recorder r = new Recorder();
        XmlParser2.parse(r, new StringReader(xml));
        assertEquals(List.of("doc", "<a{id=x & y}>", "<b{}>", "'one &lt;2&gt; &amp; three'", "</b>",
            "</a>", "/doc"), r.events);
    }

    @Test
    void handlerExceptionEndsTheParseUnchanged()
    {
        Recorder r = new Recorder();
        r.failOn = new MalformedNodeException("b is not contained within a");
        Exception thrown = assertThrows(Exception.class,
            () -> XmlParser2.parse(r, new StringReader("<a><b/></a>")));
        assertSame(r.failOn, thrown);
    }
}
