package ji.parser.xml;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.Cardinality;
import app.util.GeneralUtil;

/**
 * A node's tag name comes from its constructor. The child tags it accepts come from tagClasses,
 * which starts empty. Until registerTagClasses runs, createChild and addChild reject every child.
 */
public abstract class XmlNode implements Serializable, ValueHolder {

    /**
     * The serial version of the class XmlNode, used for serialization.
     */
    private static final long serialVersionUID = -2516249747437407612L;

    private ChildList children;

    private Cardinality cardinality;

    private String tagName;

    protected XmlNode parent;

    protected Hashtable attributes;

    /**
     * Whether the output is indented with tabs and broken into lines
     */
    protected boolean indenting;

    protected boolean visible;

    protected String indexAttribute;

    protected String value;

    protected HashMap tagClasses;

    private boolean preserved;

    private boolean dynamic;

    /**
     * Creates a root node named "root" without a parent.
     */
    public XmlNode() {
        // The root step check in findMatching compares against this name, so a default-constructed
        // node answers to "root".
        this(null, "root");
    }

    /**
     * Creates a node with the given parent and tag name.
     * 
     * @param parent the parent node
     * @param tagName the name of the tag
     */
    public XmlNode(XmlNode parent, String tagName) {
        this.parent = parent;
        this.tagName = tagName;
        this.tagClasses = new HashMap();
        this.children = new ChildList();
        setPreserved(false);
        value = null;
        indenting = true;
        visible = false;
        indexAttribute = "index";
        dynamic = false;
    }

    public XmlNode(String tagName) {
        this(null, tagName);
    }

    public XmlNode copy() {
        XmlNode copy = null;
        try {
            // Only the no-arg constructor is used, so the copy takes its tag name and tag
            // registrations from that constructor. Children and parent are not copied. On failure
            // the trace is printed and null is returned.
            copy = (XmlNode) getClass().newInstance();
            // Goes through setAttribute, so a "dynamic" key also sets the copy's dynamic flag.
            copy.setAttributes(attributes);
            copy.preserved = this.preserved;
            copy.value = this.value;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public void copyInto(XmlNode dest) {
        // Only an exact class match is accepted; a subclass or superclass instance throws.
        if (dest.getClass().equals(getClass())) {
            if (attributes != null) {
                if (dest.attributes == null) {
                    dest.attributes = new Hashtable();
                }
                dest.attributes.putAll(attributes);
            }
            // The same child objects become shared by both lists; their parent still points at
            // this node, and tagClasses is not checked.
            dest.children.addAll(children);
            dest.preserved = this.preserved;
            dest.value = this.value;
        } else {
            throw new IllegalArgumentException("Cannot copy content from "
                    + getClass().getName() + " to " + dest.getClass().getName());
        }
    }

    /**
     * Each row is {tag name, Class of the child node}. A later row for the same tag replaces an
     * earlier one. createChild instantiates the Class with its no-arg constructor.
     */
    protected void registerTagClasses(Object[][] classregs) {
        if (classregs != null) {
            for (int i = 0; i < classregs.length; i++) {
                tagClasses.put(classregs[i][0], classregs[i][1]);
            }
        }
    }

    public String getType() {
        return getValue("name");
    }

    public void setNdc(boolean ndc) {
        setBooleanAttribute("ndc", ndc);
    }

    public boolean isNdc() {
        return getBooleanAttribute("ndc");
    }

    /**
     * Encryption is not supported by this node; requesting it throws.
     */
    public void setVisible2(boolean visible) {
        // Only false is accepted; true always throws, so callers may pass false freely.
        if (visible) {
            throw new IllegalArgumentException(tagName
                    + ": encryption not supported.");
        }
    }

    public void setParent(XmlNode parent) {
        this.parent = parent;
    }

    /**
     * Walks up the parent tree and sets the attribute at the desired ancestor
     * level
     * 
     * @param depth The desired ancestor number
     * @param attribute The attribute being set
     * @param value value of the attribute being set
     */
    public void setAncestorAttribute(int depth, String attribute, String value) {
        // Depth 0 is this node and 1 is the parent. If the chain ends before the depth is reached,
        // nothing is set. A negative depth never reaches 0, so it also sets nothing.
        if (depth == 0) {
            setAttribute(attribute, value);
        } else if (parent != null) {
            parent.setAncestorAttribute(depth - 1, attribute, value);
        }
    }

    public XmlNode getParent() {
        return parent;
    }

    public XmlNode getRoot() {
        XmlNode root = this;
        if (parent != null) {
            root = parent.getRoot();
        }
        return root;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isNamed(String name) {
        return tagName.equals(name);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getSize() {
        // -1 when the index attribute is missing or not an integer.
        return getIntAttribute(indexAttribute);
    }

    public String getIndexAttribute() {
        return indexAttribute;
    }

    @Override
    public int hashCode() {
        // Attribute hashes are summed, so the result does not depend on Hashtable iteration order.
        int hashCode = 0;
        if (attributes != null && !attributes.isEmpty()) {
            Iterator iter = attributes.keySet().iterator();
            String key = null, val = null;
            while (iter.hasNext()) {
                key = (String) iter.next();
                val = (String) attributes.get(key);
                if (key != null)
                    hashCode += key.hashCode();
                if (val != null)
                    hashCode += val.hashCode();
            }

        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean objEq = false;

        // Only value and attributes are compared; the tag name and the children take no part.
        if (obj instanceof XmlNode) {
            XmlNode node = (XmlNode) obj;
            if (value == null)
                objEq = (node.value == null);
            else
                objEq = value.equals(node.value);

            // now check attributes
            if (objEq) {
                if (attributes == null) {
                    objEq = (node.attributes == null);
                } else {
                    if (node.attributes == null) {
                        objEq = false;
                    } else {
                        // Hashtable values are never null, so with equal sizes, a key missing from
                        // the other node gives null and fails. This makes the one-way loop
                        // sufficient.
                        objEq = (attributes.size() == node.attributes.size());
                        // verify against each attribute
                        Iterator iter = attributes.keySet().iterator();
                        String key = null;
                        while (iter.hasNext() && objEq) {
                            key = (String) iter.next();
                            objEq = objectsEqual(attributes.get(key),
                                    node.attributes.get(key));
                        }
                    }
                }
            }
        }
        return objEq;
    }

    public void setValue(String value) {
        // Null is turned into empty text. The text is encoded before setText sees it, and getValue
        // decodes it again.
        String setval = "";
        if (value != null)
            setval = GeneralUtil.escapeXml(value);

        // In this class setText keeps nothing and throws on non-blank text, so only blank values
        // pass here.
        setText(setval);
    }

    public String getValue() {
        return GeneralUtil.unescapeXml(value);
    }

    /**
     * Returns the value residing in a matching child with non-null value
     * 
     * @param name The name of the child
     * @return If found, the string value of the matching child. null otherwise
     */
    public String getChildValue(String name) {
        String cval = null;
        XmlNode child = getChild(name);

        if (child == null)
            return null;

        cval = child.getValue();

        return cval;
    }

    public String getValueAt(PathStep path) {
        String val = null;
        XmlNode node = findNode(path);
        if (node != null) {
            val = node.getValue();
        }
        return val;
    }
    
    public String getChildText(String name) {
    	String val = null;
    	XmlNode child = getChild(name);
    	if (child == null) val = "";
    	else val = child.getValueText();
    	return val;
    }

    /**
     * Raw stored text, not decoded; empty string instead of null.
     */
    public String getValueText() {
        String txt = "";
        if (value != null) {
            txt = value;
        }
        return txt;
    }
    
    /**
     * Returns the value of this XMLNode as an integer.
     * 
     * @param defaultVal The value to be returned when the node has no value
     */
    public int getIntValue(int defaultVal){
        int returnValue = defaultVal;
    	String strVal = getValue();
    	// The default is used only when there is no value. Non-numeric text throws
    	// NumberFormatException rather than falling back.
    	if(strVal != null)returnValue = Integer.parseInt(strVal);
    	return returnValue;
    }

    /**
     * Returns the value of the eventual child as an integer value
     * @param childName Child name
     * @param defaultVal The value that will be returned if there is no such child or it has no value
     */
    public int getChildInt(String childName, int defaultVal){
        int childVal = defaultVal;
        XmlNode curChild = this.getChild(childName);
        if(curChild != null){
            childVal = curChild.getIntValue(defaultVal);    
        }
        return childVal;
    }
    
    public void setChildValue(String childName, String childValue)
            throws Exception {
        setChildValueChecked(childName, childValue, false);
    }

    public void setChildValueChecked(String childName, String childValue,
            boolean encryptit) throws Exception {
        XmlNode newChild;
        newChild = getChild(childName);
        if (newChild == null) {
            // An existing child keeps its current setting; encryptit is applied only to a child
            // created here. The child is already attached when setVisible2 runs, so it stays
            // attached if that throws.
            newChild = this.createChild(childName, null);
            newChild.setVisible2(encryptit);
        }
        newChild.setValue(childValue);
    }

    public XmlNode getOrCreateAt(PathStep target) throws Exception {
        // With terminal false, only this one step is matched, against this node or its direct
        // children. Deeper steps are handled by the recursion below.
        XmlNode node = findMatching(target, false, null);
        if (node == null) {
            // The new node is given the attribute or child element the step tests for, so it
            // matches the step. For example, a step a[@id='3'] creates <a id="3"/>.
            node = createChild(target.name, null);
            if (target.isAttribute()) {
                node.setAttribute(target.attributeName, target.attributeValue);
            } else if (target.isElement()) {
                node.setChildValue(target.attributeName, target.attributeValue);
            }
        }
        if (target.hasNext()) {
            node = node.getOrCreateAt(target.getNext());
        }
        return node;
    }

    public Map getAttributes() {
        // The live table, or null if no attribute was ever set; changes to it affect this node.
        return attributes;
    }

    /**
     * Returns an Iterator which can be used to iterate over the attributes
     */
    public Iterator getEntries() {

        Iterator iter = null;
        // Null rather than an empty iterator when the node has no attributes.
        if (attributes != null)
            iter = attributes.keySet().iterator();

        return iter;
    }

    public Map getChildAttributes(String name) {
        XmlNode child = getChild(name);
        if (child == null) {
            return null;
        }
        return child.getAttributes();
    }

    public void setAttributeAt(PathStep target, String attrName, String attrVal)
            throws Exception {
        XmlNode node = getOrCreateAt(target);
        node.setAttribute(attrName, attrVal);
    }

    /**
     * Entries are merged into the existing attributes, not substituted for them. Each goes through
     * setAttribute, so the "dynamic" handling applies, and every value must be a String.
     */
    public void setAttributes(Hashtable attr) {
        if ((attr != null) && (attr.size() > 0)) {
            Object key = null;
            String attVal = null;

            Iterator entryIter = attr.keySet().iterator();
            while (entryIter.hasNext()) {
                key = entryIter.next();
                attVal = (String) attr.get(key);
                if (attVal == null) {
                    removeAttribute((String) key);
                } else {
                    setAttribute((String) key, attVal);
                }
            }
        }
    }

    /**
     * Merges the attributes of source as setAttributes(Hashtable) does; a null source or one
     * without attributes adds nothing.
     */
    public void setAttributes(XmlNode source) {
        if (source != null) {
            setAttributes(source.attributes);
        }
    }

    public void setAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new Hashtable();
        }

        // Hashtable rejects null values, so null is stored as empty text.
        if (value == null)
            value = "";

        // Any value, even "false", sets the dynamic field. The root is found at call time, so a
        // node not yet attached is its own root and flags nothing; addChild covers it once
        // attached.
        if ("dynamic".equals(name)) {
            dynamic = true;
            XmlNode root = getRoot();
            if(root != this){
                root.setBooleanAttribute("cdyn", true);
            }
        } 
        attributes.put(name, value);
    }

    public String getAttributeValueAt(PathStep target) {
        String text = null;
        XmlNode node = findNode(target);
        if (node != null) {
            // The attribute name comes from the last step of the path, not from the node that was
            // found.
            String attrName = target.getLast().attributeName;
            text = node.getValue(attrName);
        }
        return text;
    }

    public String apply(PathStep target, String attrName) {
        XmlNode node = findNode(target);
        if (node != null) {
            return node.getValue(attrName);
        }
        return null;
    }

    public void setValueAt(PathStep target, String value) throws Exception {
        if (target == null) {
            setValue(value);
        } else {
            XmlNode node = getOrCreateAt(target);
            node.setValue(value);
        }
    }

    public boolean hasChild(String childName) {
        return children.contains(childName);
    }

    public boolean hasChildren() {
        boolean exists = false;
        if (children != null) {
            exists = !children.isEmpty();
        }
        return exists;
    }

    /**
     * Returns an Iterator which can be used to iterate over the children nodes
     */
    public Iterator childIterator() {
        Iterator iter = null;
        if (children != null)
            iter = children.iterator();
        return iter;
    }

    public boolean hasAttribute(String attrName) {
        if (attributes == null) {
            return false;
        }
        return attributes.containsKey(attrName);
    }

    public boolean hasAttributeValue(String attrName, String attrValue) {
        if (attributes == null) {
            return false;
        }
        return objectsEqual(attrValue, attributes.get(attrName));
    }

    public int getIntAttribute(String name) {

        // -1 is returned for a missing or non-integer attribute, so a stored "-1" cannot be told
        // apart from either.
        int val = -1;

        if (attributes != null) {
            if (attributes.containsKey(name)) {
                try {
                    String nVal = (String) attributes.get(name);
                    val = Integer.parseInt(nVal);
                } catch (NumberFormatException nfx) {

                }
            }
        }

        return val;
    }

    public String getValue(String name) {
        if (attributes == null)
            return null;

        return GeneralUtil.unescapeXml((String) attributes.get(name));

    }

    public boolean removeAttribute(String name) {
        // Also returns true when the node has no attribute table at all.
        boolean nullExists = true;

        if (attributes != null) {
            nullExists = (attributes.remove(name) != null);
        }

        return nullExists;
    }

    public boolean getBooleanAttribute(String name) {
        return getBooleanAttributeOr(name, false);
    }

    public boolean getBooleanAttributeOr(String name, boolean defVal) {
        if (attributes == null) {
            return defVal;
        }
        if (attributes.containsKey(name)) {
            // Only "true", in any letter case, gives true. Any other stored text gives false, not
            // defVal.
            return (new Boolean((String) attributes.get(name))).booleanValue();
        }
        return defVal;
    }

    public void putAttribute(String name, String value) {
        setAttribute(name, value);
    }

    public void setBooleanAttribute(String name, boolean value) {
        String val = (value) ? "true" : "false";
        setAttribute(name, val);
    }

    public void setIntAttribute(String name, int value) {
        setAttribute(name, Integer.toString(value));
    }

    /**
     * Customized writer which will write out the XmlNode and all of its
     * associated children
     */
    public void writeTo(OutputStream writeTo) {
        // OutputStreamWriter without a charset uses the platform default. The stream is flushed
        // but not closed, so the caller keeps ownership.
        PrintWriter pWriter = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(writeTo)));
        writeNode(pWriter, 0);
        pWriter.flush();
    }

    /**
     * Writes the node as a JSON string.
     * 
     * @param writeTo The stream on which the string content has to be written
     */
    public void writeJson(OutputStream writeTo) {
        PrintWriter pWriter = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(writeTo)));
        pWriter.write("\"" + tagName + "\":");
        writeJsonNode(pWriter, 0);
        pWriter.flush();
    }
    
    public void writeFormat(PrintWriter writer, String format) throws IllegalArgumentException{
        // "XML" matches in any letter case; "JSON" must be upper case, as in write().
        if("XML".equalsIgnoreCase(format)){
            writeNode(writer, 0);
        }
        else if("JSON".equals(format)){
            writer.write("\"" + tagName + "\":");
            writeJsonNode(writer, 0);   
        }   
        else{
            throw new IllegalArgumentException("Invalid format request:  " + format); 
        }
    }
    
    
    public void writeTo(Object toWrite, PrintWriter writer, String format) {
        if (toWrite == null) {
            return;
        }
        // Null and objects of other types are ignored; list elements that are not nodes are
        // skipped.
        if (toWrite instanceof XmlNode) {
            ((XmlNode) toWrite).writeFormat(writer, format);
        } else if (toWrite instanceof List) {
            Iterator iter = null;
            Object curObj = null;
            for (iter = ((List) toWrite).iterator(); iter.hasNext();) {
                curObj = iter.next();
                if (curObj instanceof XmlNode) {
                    ((XmlNode) curObj).writeFormat(writer, format);
                }
            }
        }
    }

    /**
     * Writes the contents of the XmlNode and its children in either JSON or
     * XML format. Throws an IllegalArgumentException if the format is
     * inconsistent.
     * 
     * @param writeTo The stream on which the xml content has to be written
     * @param format Either "XML" or "JSON"
     */
    public void write(OutputStream writeTo, String format)
            throws IllegalArgumentException {
        if ("XML".equalsIgnoreCase(format)) {
            writeTo(writeTo);
        } else if ("JSON".equals(format)) {
            writeJson(writeTo);
        } else {
            throw new IllegalArgumentException("Invalid format request:  "
                    + format);
        }
    }

    /**
     * Unified write function for the XmlNode and its children, uses default
     * formatting, token names, values, and attributes.
     * 
     * @param pWriter PrintWriter stream. Does not <b>have</b> to be buffered.
     * @param indent The number of tabs that should pad this entry
     */
    public void writeNode(PrintWriter pWriter, int indent) {
        boolean lineWritten = false;

        // Self-closes when there are no children and no value. That is exactly the case where no
        // close tag is written below.
        writeStart(pWriter, indent);

        // write the text
        lineWritten = writeText(pWriter, indent + 1, value, false);
        // If there are children, write them in using writeNode
        lineWritten = writeChildren(pWriter, indent, lineWritten);

        if ((children != null && !children.isEmpty()) || value != null) {
            // writeText with printAsLine false returns false, so the close tag is indented only
            // after children. Text alone gives one line, e.g. <a>x</a>.
            if (lineWritten) {
                writeClose(pWriter, indent);
            } else {
                writeClose(pWriter, 0);
            }
        }
    }

    /**
     * Writes the contents of the XmlNode as a JSON string.
     * 
     * @param pWriter The PrintWriter on which the string has to be written
     * @param indent The number of tabs prepended to the string
     */
    public void writeJsonNode(PrintWriter pWriter, int indent) {

        Iterator iter = null;

        StringBuffer contents = new StringBuffer();

        writeLine(pWriter, indent, "{");

        // write the attributes
        boolean attsav = false;
        if ((attributes != null) && (!attributes.isEmpty())) {
            contents.append("\"attributes\":{");
            Object key = null;
            boolean first = true;
            for (iter = attributes.keySet().iterator(); iter.hasNext();) {
                if (first == false) {
                    contents.append(", ");
                }
                first = false;
                key = iter.next();
                contents.append("\"").append(key).append("\":\"").append(
                        attributes.get(key)).append("\"");
            }
            contents.append("}");
            attsav = true;
        }

        if (indenting) {
            contents.append("\r\n");
        }
        writeLine(pWriter, indent, contents.toString());

        // write the value
        contents = new StringBuffer();
        // The ", " separator is written only when an attribute block preceded the value.
        if (value != null) {
            if (attsav) {
                contents.append(", ");
            } else {
                attsav = true;
            }
            contents.append("\"value\":\"" + value + "\"");
        }

        // Children are not written here. A trailing ", " is still emitted when children exist.
        if (!children.isEmpty()) {
            contents.append(", ");
        }
        writeLine(pWriter, indent, contents.toString());

        contents = new StringBuffer();

        writeLine(pWriter, indent, "}\r\n");
    }

    @Override
    public String toString() {
        return toXmlString();
    }

    public String toXmlString() {
        String str = null;
        ByteArrayOutputStream buffer = null;
        PrintWriter pWriter = null;
        buffer = new ByteArrayOutputStream();
        // The same default charset encodes and decodes here, so the round trip keeps characters
        // the charset supports.
        pWriter = new PrintWriter(buffer);
        writeNode(pWriter, 0);
        pWriter.flush();
        str = buffer.toString();
        pWriter.close();

        return str;
    }

    public XmlNode createChild(String tagName, Hashtable attr) throws Exception {
        XmlNode curNode = null;

        // Only registered tags can be created. The instance's tag name comes from its class's
        // constructor. addChild then checks that name against tagClasses and throws if it is not
        // registered. An IllegalAccessException propagates unwrapped.
        if (tagClasses.containsKey(tagName)) {
            try {
                curNode = (XmlNode) ((Class) tagClasses.get(tagName))
                        .newInstance();
                curNode.setAttributes(attr);
                this.addChild(curNode);
            } catch (InstantiationException ix) {
                throw new IllegalArgumentException("Invalid tag class: "
                        + tagClasses.get(tagName));
            }
        } else {
            throw new MalformedNodeException("Malformed input:  " + tagName
                    + " is not contained within " + this.tagName);
        }

        return curNode;
    }

    public void setText(String nodeText) {
        // Integrity check: this node accepts only blank text
        String txt = nodeText.trim();
        if (!GeneralUtil.isEmpty(txt)) {
            throwNoText(nodeText);
        }
    }

    /**
     * Does this node match with the path step?<br>
     * Rules : <br>
     * <ul>
     * <li>names must be equal, unless the step is a wildcard</li>
     * <li>for an attribute step, the node must have the attribute, and if the
     * step has a value, the attribute must equal it</li>
     * <li>for an element step, the node must have the child, and if the step
     * has a value, the child's value must equal it</li>
     * </ul>
     * 
     * @param step the path step to match
     */
    public boolean matches(PathStep step) {
        boolean r = false;
        // Attribute values are compared decoded, via getValue(String).
        if (tagName.equals(step.name) || step.isWildcard()) {
            r = true;
            if (step.isAttribute()) {
                if (step.attributeValue == null) {
                    r = hasAttribute(step.attributeName);
                } else {
                    r = objectsEqual(step.getValue(), getValue(step.attributeName));
                }
            } else if (step.isElement()) {
                if (step.attributeValue == null) {
                    r = hasChild(step.attributeName);
                } else {
                    r = objectsEqual(step.getValue(), getChildValue(step.attributeName));
                }
            }
        }
        return r;
    }

    public void addChildAt(PathStep target, XmlNode child) throws Exception {
        if (target == null) {
            this.addChild(child);
        } else {
            // Only step names are used here, not predicates. Each step descends into the first
            // child of that name and creates it when absent.
            XmlNode node = getChild(target.name);
            if (node == null) {
                node = createChild(target.name, null);
            }
            node.addChildAt(target.getNext(), child);
        }
    }

    public void addChildren(List children) {
        Iterator iter = children.iterator();
        XmlNode curChild = null;

        while (iter.hasNext()) {
            curChild = (XmlNode) iter.next();
            addChild(curChild);
        }
    }

    /**
     * Synchronized with findChild, which also changes this child list.
     */
    public synchronized void addChild(XmlNode child) {
        if (child != null) {
            if (tagClasses.containsKey(child.tagName)) {
                child.setParent(this);
                children.add(child);

                // a dynamic child flags the root
                if (child.isNegated()) {

                    XmlNode root = getRoot();
                    if (root != this) {
                        root.setBooleanAttribute("cdyn", true);
                    }

                }
            } else {
                String node = child.getTagName();
                throw new IllegalArgumentException("Invalid nesting request: "
                        + tagName + " cannot contain " + node);
            }
        }
    }

    /**
     * Returns the child XmlNode found mapping to name or a List of XmlNode
     * objects mapping to the same name in the case where multiple such children
     * exist.
     * 
     * @param name The name of the child node to find
     * @return XmlNode, List of XmlNodes, or null if none found
     */
    public Object getChildOrList(String name) {
        Object contentRet = null;

        List nodes = children.getList(name);
        int lSize = nodes.size();
        // A single match is returned bare, and several as a List; callers must check the type.
        if (lSize > 1) {
            contentRet = nodes;
        } else if (lSize == 1) {
            contentRet = nodes.get(0);
        }

        return contentRet;
    }

    public synchronized XmlNode findChild(PathStep target) {
        XmlNode child = null;
        int len = 0;
        List childList = children.getAll(target.name);
        len = childList.size();
        for (int i = 0; i < len; i++) {
            child = (XmlNode) childList.get(i);
            if (target.hasNext()) {
                child = child.findChild(target.getNext());
                if (child != null) {
                    return child;
                }
            } else {
                // we need to match step
                if (child.matches(target)) {
                    // The matching child of the final step is detached from this node and returned
                    // with no parent.
                    children.remove(child);
                    child.setParent(null);
                    return child;
                }
                child = null;
            }
        }

        return child;
    }

    /**
     * Returns a child XmlNode of this object if it exists, null otherwise.
     * 
     * @param childName The name of the child node to find
     * 
     * @see #getChildOrList(String)
     */
    public XmlNode getChild(String childName) {
        return children.getFirst(childName);
    }

    public XmlNode getChildAt(String name, int index) {
        return children.get(name, index);
    }

    public XmlNode getOrCreateChild(String name, boolean create)
            throws Exception {
        XmlNode child = getChild(name);
        if (create && child == null) {
            child = createChild(name, null);
        }
        return child;
    }

    public ArrayList findAllChildren(PathStep target) {
        ArrayList nodes = null;
        PathStep lastStep = target.removeLast();
        XmlNode parent = findNode(target);
        if (parent != null) {
            nodes = new ArrayList();
            // Returns null when the parent path is not found, but an empty list when the parent
            // exists and nothing matches.
            List c = parent.getChildrenNamed(lastStep.name);

            XmlNode child = null;
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                child = (XmlNode) iter.next();
                if (child.matches(lastStep)) {
                    nodes.add(child);
                }
            }
        }
        return nodes;
    }

    /**
     * Returns a List of all child nodes in XmlNode mapping to the specified
     * name.
     * 
     * @param name The name of the child node
     * @return The matched XmlNodes in a List
     */
    public List getChildrenNamed(String name) {
        List children = null;
        if (this.children == null) {
            children = new ArrayList();
        } else {
            children = this.children.getAll(name);
        }
        return children;
    }

    /**
     * Returns the values of all the child nodes with the name provided.
     * 
     * @param name The name of the child nodes targeted
     * @return Array of Strings as the values of the child nodes
     */
    public String[] getChildValues(String name) {
        List children = getChildrenNamed(name);

        String[] vals = null;
        if (children != null) {
            vals = new String[children.size()];

            for (int index = 0; index < vals.length; index++) {
                // Raw stored text, not decoded; a child without value gives "".
                vals[index] = ((XmlNode) children.get(index)).getValueText();
            }
        }

        return vals;
    }

    public int getChildCount(String name) {
        int c = 0;
        if (children != null) {
            c = children.count(name);
        }
        return c;
    }

    /**
     * Checks this node against its parent's child list; false when there is
     * no parent.
     */
    public boolean isMatchedByParent() {
        if (parent != null) {
            // containsChild removes the node from the parent's list when present, so a true result
            // leaves this node detached from its parent's children.
            return parent.containsChild(this);
        }
        return false;
    }

    public boolean containsChild(XmlNode node) {
        boolean r = false;
        if (children != null) {
            r = children.remove(node) != null;
        }
        return r;
    }

    public XmlNode findNode(PathStep target) {
        return findMatching(target, true, null);
    }

    public List findAllNodes(PathStep target) {
        List l = new ArrayList();
        // Returns an empty list, never null, when nothing matches.
        findMatching(target, true, l);
        return l;
    }

    public boolean isPreserved() {
        return preserved;
    }

    public void setPreserved(boolean preserved) {
        this.preserved = preserved;
    }

    public Cardinality getCardinality() {
        if (cardinality == null) {
            // Cached after the first call; later changes to the "cardinality" attribute are not
            // picked up.
            cardinality = new Cardinality(getValue("cardinality"));
        }
        return cardinality;
    }

    public int getCardinalityValue() {
        return getCardinality().getMax();
    }

    public void dispose() {
        // After dispose the node cannot be used. tagClasses and children are null, so
        // clearChildren and most lookups throw NullPointerException. The children's own parent
        // references are not cleared.
        parent = null;
        if (attributes != null) {
            attributes.clear();
            attributes = null;
        }
        tagClasses.clear();
        tagClasses = null;
        value = null;
        clearChildren();
        children = null;
    }

    public void clearChildren() {
        children.clear();
    }

    public void writeStart(PrintWriter pWriter, int indent) {
        writeOpen(pWriter, indent, true);
    }

    public void writeOpen(PrintWriter pWriter, int indent, boolean selfCloseing) {
        StringBuffer contents = new StringBuffer();
        Iterator keyIter = null;

        contents.append("<").append(tagName); // open it up

        // write the attributes
        if (attributes != null) {
            String key = null;
            for (keyIter = attributes.keySet().iterator(); keyIter.hasNext();) {
                key = (String) keyIter.next();
                contents.append(" ").append(key).append("=\"").append(
                        GeneralUtil.escapeXml((String) attributes.get(key))).append(
                        "\"");
            }
        }

        if (selfCloseing && (children == null || children.isEmpty())
                && value == null) {
            contents.append("/>");
        } else {
            contents.append(">");
        }

        // When there is a value, no line break follows the open tag, so the text sits on the same
        // line as the tag.
        if (indenting && (value == null)) {
            contents.append("\r\n");
        }

        writeLine(pWriter, indent, contents.toString());
    }

    public void writeClose(PrintWriter pWriter, int indent) {
        writeLine(pWriter, indent, "</" + tagName + ">\r\n");
    }

    public boolean writeChildren(PrintWriter pWriter, int indent,
            boolean lineWritten) {
        boolean linedup = false;
        if (children != null && !children.isEmpty()) {
            indent++;
            Iterator iter = children.iterator();
            XmlNode curChild = null;

            while (iter.hasNext()) {
                curChild = (XmlNode) iter.next();
                // lineWritten can cause only one line break, before the first child.
                if (lineWritten) {
                    lineWritten = false;
                    pWriter.print("\r\n");
                }
                curChild.writeNode(pWriter, indent);
            }
            // True whenever any child was written, which makes writeNode indent the close tag.
            linedup = true;
        }
        return linedup;
    }

    // --- Error Reporting -----------------------------------------//

    /**
     * Error thrown when text is parsed for a node which isn't supposed to
     * have text
     */
    protected IllegalArgumentException throwNoText(String nodeText) {
        // Never returns normally; the return type only lets callers write it after "throw".
        throw new IllegalArgumentException("Malformed input:  " + tagName
                + " does not contain text.  Text:  " + nodeText);
    }

    // ------------------------------------------------
    // --- Protected Helper Methods -----------------------------------------
    // ------------------------------------------------

    /**
     * The method used by the parser to write out each line
     */
    protected boolean writeLine(PrintWriter pWriter, int indent, String string) {
        return writeText(pWriter, indent, string, true);
    }

    protected boolean writeText(PrintWriter pWriter, int indent, String string,
            boolean printAsLine) {
        if (string == null)
            return false;

        // Tabs are written only when indenting and printing a whole line; inline text is never
        // padded.
        if (indenting && printAsLine) {
            for (int ix = 0; ix < indent; ix++) {
                pWriter.print("\t");
            }
        }
        pWriter.print(string);

        return printAsLine;
    }

    protected boolean objectsEqual(Object obj1, Object obj2) {
        boolean objEq = false;
        // Two nulls are equal; a null and a non-null never are.
        if (obj1 == null && obj2 == null) {
            objEq = true;
        } else if (obj1 == null && obj2 != null) {
            objEq = false;
        } else {
            objEq = obj1.equals(obj2);
        }
        return objEq;
    }

    /**
     * Searches the children for a node matching the target path.
     * 
     * @param target The target path step
     * @param terminal Whether the further steps of the path (and double wildcards) are followed down the tree
     * @param all If not null, collects the matching nodes instead of returning them
     * @return The first node found, null otherwise
     */
    private XmlNode findMatching(PathStep target, boolean terminal, List all) {
        // A root step matches this node itself only when its name is not also a registered child
        // tag. In that case the search continues with the next step among the children.
        if (target.isRoot() && !tagClasses.containsKey(target.name)
                && matches(target)) {
            if ((!terminal) || (!target.hasNext())) {
                return this;
            }
            target = target.getNext();
        }

        XmlNode node = null;
        List children = this.children.getAll(target.name);

        for (Iterator iter = children.iterator(); iter.hasNext();) {
            node = (XmlNode) iter.next();
            if (node.matches(target)) {
                if (terminal && target.hasNext()) {
                    node = node.findMatching(target.getNext(), terminal, all);
                } else {
                    // When collecting, node is cleared so the loop keeps scanning instead of
                    // returning the first match; the method then returns null.
                    if (all != null) {
                        all.add(node);
                        // special return for wildcard search
                        node = null;
                    }
                }

                if (node != null) {
                    return node;
                }
            } else if (target.isDoubleWildcard() && terminal) {
                // A double wildcard that fails here is retried one level down with the same step,
                // so the step can skip any number of levels.
                node = node.findMatching(target, terminal, all);
                if (node != null) {
                    return node;
                }
            }

            node = null;
        }
        return node;
    }

    public boolean isNegated() {
        // True only when the "dynamic" attribute reads as "true"; the dynamic field set by
        // setAttribute is not consulted.
        return getBooleanAttribute("dynamic");
    }

}
