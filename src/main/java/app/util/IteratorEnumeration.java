/*
 * Adapts an Iterator to the legacy Enumeration interface, each call forwarding to the one wrapped
 * iterator, so enumerating consumes it.
 */
package app.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration implements Enumeration {

    private Iterator iterator = null;
    
    public IteratorEnumeration(Collection collection) {
        iterator = collection.iterator();
    }

    public IteratorEnumeration(Iterator iterator) {
        this.iterator = iterator;
    }
    
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    public Object nextElement() {
        return iterator.next();
    }

}
