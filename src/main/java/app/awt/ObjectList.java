package app.awt;

import java.util.Vector;

import app.util.SortedStringList;

/**
 * A growable list that can also be used as a keyed map. Every element may carry a String key:
 * add stores an element without a key, put stores or replaces the element for a key. The name is
 * only a tag that tells the lists apart when debugging.
 *
 * A list made sorted gives its cursor the keyed elements in the order of the model from
 * createModel, then the elements without a key in list order.
 */
public class ObjectList extends Vector<Object> {

    protected String name;
    private boolean sorted = false;
    /** Keys parallel to the elements, created by the first put. */
    private Vector<String> keys = null;

    public ObjectList(String name) {
        super();
        this.name = name;
    }

    public ObjectList(String name, int initialCapacity) {
        super(initialCapacity);
        this.name = name;
    }

    public ObjectList(String name, int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
        this.name = name;
    }

    public ObjectList(String name, boolean sorted) {
        super();
        this.name = name;
        this.sorted = sorted;
    }

    @Override
    public synchronized boolean add(Object element) {
        super.add(element);
        if (keys != null) {
            keys.add(null);
        }
        return true;
    }

    @Override
    public synchronized void insertElementAt(Object element, int index) {
        super.insertElementAt(element, index);
        if (keys != null) {
            keys.insertElementAt(null, index);
        }
    }

    @Override
    public synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
        if (keys != null) {
            keys.removeElementAt(index);
        }
    }

    @Override
    public synchronized Object remove(int index) {
        Object element = super.remove(index);
        if (keys != null) {
            keys.removeElementAt(index);
        }
        return element;
    }

    @Override
    public synchronized void removeAllElements() {
        super.removeAllElements();
        keys = null;
    }

    /**
     * Replaces the element at index, keeping its key.
     */
    public synchronized void set(Object element, int index) {
        setElementAt(element, index);
    }

    /**
     * Stores value under key. An element already stored under the key is replaced in place; a new
     * key is appended at the end.
     */
    public synchronized void put(String key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            setElementAt(value, index);
            return;
        }
        if (keys == null) {
            keys = new Vector<String>(Math.max(size(), 1));
            keys.setSize(size());
        }
        super.add(value);
        keys.add(key);
    }

    /**
     * Answers the element stored under key, or null.
     */
    public synchronized Object get(String key) {
        int index = indexOfKey(key);
        return index >= 0 ? get(index) : null;
    }

    /**
     * Removes the element stored under key and answers it, or null when there is none.
     */
    public synchronized Object remove(String key) {
        int index = indexOfKey(key);
        if (index < 0) {
            return null;
        }
        return remove(index);
    }

    public synchronized boolean containsKey(String key) {
        return indexOfKey(key) >= 0;
    }

    /**
     * Answers the key of the element at index, null for an element added without a key.
     */
    public synchronized String getKey(int index) {
        return keys != null ? keys.get(index) : null;
    }

    /**
     * The model that orders the keys of a sorted list. Subclasses give their own ordering.
     */
    protected SortedStringList createModel() {
        return new SortedStringList(size());
    }

    /**
     * Answers a cursor over the indexes of the elements as they stand now: list order, or for a
     * sorted list the keys in model order followed by the elements without a key.
     */
    public synchronized ListCursor cursor() {
        int n = size();
        int[] order = new int[n];
        int count = 0;
        if (sorted && keys != null) {
            SortedStringList model = createModel();
            for (int i = 0; i < n; i++) {
                if (keys.get(i) != null) {
                    model.insertSorted(keys.get(i));
                }
            }
            String key;
            while ((key = model.removeFirst()) != null) {
                order[count++] = keys.indexOf(key);
            }
            for (int i = 0; i < n; i++) {
                if (keys.get(i) == null) {
                    order[count++] = i;
                }
            }
        } else {
            for (count = 0; count < n; count++) {
                order[count] = count;
            }
        }
        return new ListCursor(order);
    }

    /**
     * Drops every element and key; the list is then empty.
     */
    public synchronized void dispose() {
        removeAllElements();
    }

    private int indexOfKey(String key) {
        if (key == null || keys == null) {
            return -1;
        }
        return keys.indexOf(key);
    }
}
