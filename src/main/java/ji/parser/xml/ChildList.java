package ji.parser.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The children of an XmlNode in document order, also indexed by tag name. Nodes are told apart
 * by identity, not by XmlNode.equals.
 */
public class ChildList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList nodes = new ArrayList();

    /** Tag name to the ArrayList of the children with that name, in document order. */
    private HashMap byTag = new HashMap();

    public void add(XmlNode node) {
        nodes.add(node);
        ArrayList named = (ArrayList) byTag.get(node.getTagName());
        if (named == null) {
            named = new ArrayList();
            byTag.put(node.getTagName(), named);
        }
        named.add(node);
    }

    /**
     * Adds the nodes of other after these; the nodes themselves are shared, not copied.
     */
    public void addAll(ChildList other) {
        for (Iterator iter = other.iterator(); iter.hasNext();) {
            add((XmlNode) iter.next());
        }
    }

    public boolean contains(String name) {
        return count(name) > 0;
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Iterates over a snapshot, so the list may change while the iteration runs.
     */
    public Iterator iterator() {
        return new ArrayList(nodes).iterator();
    }

    /**
     * A read-only view of the children named name; empty, never null, when there are none.
     */
    public List getList(String name) {
        ArrayList named = (ArrayList) byTag.get(name);
        if (named == null) {
            return Collections.EMPTY_LIST;
        }
        return Collections.unmodifiableList(named);
    }

    /**
     * A new list of the children named name; empty when there are none.
     */
    public List getAll(String name) {
        return new ArrayList(getList(name));
    }

    public XmlNode getFirst(String name) {
        return get(name, 0);
    }

    /**
     * The index-th child named name, or null when there are not that many.
     */
    public XmlNode get(String name, int index) {
        List named = getList(name);
        if (index < 0 || index >= named.size()) {
            return null;
        }
        return (XmlNode) named.get(index);
    }

    public int count(String name) {
        return getList(name).size();
    }

    /**
     * Removes this very node; returns it, or null when it is not a child.
     */
    public Object remove(XmlNode node) {
        Object removed = null;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == node) {
                removed = nodes.remove(i);
                break;
            }
        }
        if (removed != null) {
            ArrayList named = (ArrayList) byTag.get(node.getTagName());
            for (int i = 0; named != null && i < named.size(); i++) {
                if (named.get(i) == node) {
                    named.remove(i);
                    break;
                }
            }
        }
        return removed;
    }

    public void clear() {
        nodes.clear();
        byTag.clear();
    }
}
