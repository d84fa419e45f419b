package ji.persistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Stack;

import ji.parser.xml.XmlHandler;
import ji.parser.xml.XmlNode;
import ji.parser.xml.XmlParser;
import ji.parser.xml.XmlParser2;

/**
 * A DocumentStreamer acts as both a deserializer and a seralizer for a
 * <code>PersistentDocument</code>.  Notice that it is also a
 * parser event handler.
 *
 */
public class DocumentStreamer implements Persistable, XmlHandler {
    /**
     * Stack of the currently open nodes.
     */
    private Stack nodeStack;
    /**
     * Root node for parsing
     */
    private XmlNode rootNode;
    /**
     * Listener for parsing.
     */
    private XmlParser listener;

    /**
     * Parse a stream into the given root node and return it.
     */
    public static XmlNode parse(XmlNode root, InputStream in, XmlParser listener) throws Exception {
        DocumentStreamer streamer = new DocumentStreamer(listener);
        streamer.parse(root, in);
        // Returns the same root it was given, now filled from the stream.
        return root;
    }

    /**
     * Creates a new streamer with a given listener.
     */
    public DocumentStreamer(XmlParser listener) {
        this.listener = listener;
    }

    /**
     * Set the root node and reset the node stack.
     */
    public void initialize(XmlNode root) {
        rootNode = root;
        // Same reset that parse and load do, so a streamer can be reused for another document.
        nodeStack = new Stack();
    }

    /**
     * Parse into a tree from a stream.
     */
    public void parse(XmlNode root, InputStream in) throws Exception {
        InputStreamReader isr = null;
        try {
            // Closing this reader in finally also closes the caller's stream.
            isr = new InputStreamReader(in, "UTF-8");
            rootNode = root;
            nodeStack = new Stack();
            XmlParser2.parse(this, isr);
        }
        finally {
            if (isr != null) {
                try {
                    isr.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the object from datastore.
     */
    public PersistentDocument load(PersistentDocument object, InputStream in) {
        PersistentDocument doc = object;
        BufferedReader br = null;
        try {
            // The parse fills a fresh document from create, keyed by the current id; object itself
            // is left untouched unless create throws.
            doc = object.create(object.getId());
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            rootNode = doc.getRoot();
            nodeStack = new Stack();
            XmlParser2.parse(this, br);

            doc.markSaved();
        }
        catch (Exception ex) {
            // Errors are not rethrown; callers must check isDone or isParsed. If create threw, the
            // original object is the one marked failed.
            doc.markFailed();
            ex.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return doc;
    }

    /**
     * Receive notification of the end of the document.
     */
    public void endDocument() {
    }

    /**
     * End the parsing of a new element.
     */
    public void endElement(String name) throws Exception {
        XmlNode currentNode = (XmlNode)nodeStack.peek();
        if (currentNode == null) {
            throw new IllegalStateException(
                    "Malformed document: no opening tag" + " present for " + name);
        }
        // An end tag must close the innermost open node; any other name aborts parsing.
        if (currentNode.isNamed(name)) {
            nodeStack.pop();
            // let the listener decide whether the node is accepted
            if (listener != null && !listener.accept(currentNode)) {
                // The node is already popped; rejection only calls isMatchedByParent on it.
                currentNode.isMatchedByParent();
            }
        }
        else {
            throw new IllegalArgumentException(
                    "Malformed document: expected "
                            + currentNode.getTagName()
                            + " but got "
                            + name);
        }
    }

    /**
     * Receive notification of the start of the document.
     */
    public void startDocument() throws Exception {
    }

    /**
     * Begin the parsing of a new element.
     */
    public void startElement(String tag, Hashtable set) throws Exception {
        XmlNode parent = null;
        if (!nodeStack.isEmpty()) {
            parent = (XmlNode)nodeStack.peek();
        }
        if (parent == null) {
            // The first tag must match the root node's name.
            if (!rootNode.getTagName().equals(tag)) {
                throw new IllegalArgumentException("Invalid document.");
            }

            // the parent is null, it is the root node.
            // Copy the attributes into the node and push.
            nodeStack.push(rootNode);
            rootNode.setAttributes(set);
        }
        else {
            XmlNode node = parent.createChild(tag, set);
            // When createChild returns null nothing is pushed, so the matching end tag is checked
            // against the parent.
            if (node != null) {
                nodeStack.push(node);
            }
        }
    }

    /**
     * Set the text of the current node, or of the root node if none is open.
     */
    public void addText(String value) throws Exception {
        XmlNode currentNode = null;
        if (!nodeStack.isEmpty()) {
            currentNode = (XmlNode)nodeStack.peek();
        }
        // Text outside any open element goes to rootNode.
        if (currentNode == null) {
            rootNode.setText(value);
        }
        else {
            currentNode.setText(value);
        }
    }

    /**
     * Write a document to persistent data.
     *
     * @param doc the PersistentDocument to save
     * @param out the OutputStream to attach to this document
     */
    public void save(PersistentDocument doc, OutputStream out) throws Exception {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            doc.write(writer);
            writer.flush();

            // Marked saved only after writing and flushing; on an exception the status is
            // unchanged and the exception propagates.
            doc.markSaved();
        }
        finally {
            if (writer != null) {
                // Closing the writer also closes out.
                writer.close();
            }
        }
    }
}
