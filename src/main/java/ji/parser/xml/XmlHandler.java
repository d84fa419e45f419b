package ji.parser.xml;

import java.util.Hashtable;

/**
 * Receives the events of XmlParser2: elements with their attributes, and the text between tags.
 */
public interface XmlHandler {

    public void startDocument() throws Exception;

    public void endDocument() throws Exception;

    /**
     * @param tag the element name
     * @param attributes attribute name to value, both Strings; empty when the element has none
     */
    public void startElement(String tag, Hashtable attributes) throws Exception;

    public void endElement(String tag) throws Exception;

    public void addText(String text) throws Exception;
}
