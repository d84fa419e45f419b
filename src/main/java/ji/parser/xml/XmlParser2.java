package ji.parser.xml;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document with the JDK's SAX parser and hands its events to an XmlHandler.
 * Attribute values arrive as plain text. Text arrives with {@code & < > "} escaped as entities,
 * the form in which XmlNode keeps its value: setValue escapes, getValue unescapes and
 * writeNode writes the value as kept. The text between two tags arrives in one addText call; text
 * made only of white space is not passed on.
 */
public class XmlParser2 {

    /**
     * Parses the whole document. An exception thrown by the handler ends the parse and is
     * rethrown as it is; a syntax error in the document is thrown as a SAXException.
     */
    public static void parse(XmlHandler handler, Reader in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        // The documents name a DTD by public id (PersistentDocument.write) that is not shipped,
        // so the external DTD is not read.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // External entities declared in the document are not read either.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = factory.newSAXParser();
        try {
            parser.parse(new InputSource(in), new Events(handler));
        } catch (SAXException ex) {
            if (ex.getException() != null) {
                throw ex.getException();
            }
            throw ex;
        }
    }

    /**
     * Turns SAX callbacks into XmlHandler calls, gathering the pieces of a text run.
     */
    private static class Events extends DefaultHandler {
        private XmlHandler handler;
        private StringBuffer text = new StringBuffer();

        Events(XmlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void startDocument() throws SAXException {
            try {
                handler.startDocument();
            } catch (Exception ex) {
                throw wrap(ex);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            try {
                flushText();
                handler.endDocument();
            } catch (Exception ex) {
                throw wrap(ex);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            try {
                flushText();
                Hashtable set = new Hashtable();
                for (int i = 0; i < atts.getLength(); i++) {
                    set.put(atts.getQName(i), atts.getValue(i));
                }
                handler.startElement(qName, set);
            } catch (Exception ex) {
                throw wrap(ex);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                flushText();
                handler.endElement(qName);
            } catch (Exception ex) {
                throw wrap(ex);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        private void flushText() throws Exception {
            String value = text.toString();
            text.setLength(0);
            if (value.trim().length() > 0) {
                handler.addText(escape(value));
            }
        }

        private String escape(String value) {
            StringBuffer out = new StringBuffer(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '&':
                        out.append("&amp;");
                        break;
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    case '"':
                        out.append("&quot;");
                        break;
                    default:
                        out.append(c);
                }
            }
            return out.toString();
        }

        private SAXException wrap(Exception ex) {
            if (ex instanceof SAXException) {
                return (SAXException) ex;
            }
            return new SAXException(ex);
        }
    }
}
