package app.util;

import app.awt.ObjectList;

/**
 * Sorted list of string objects. The strings are sorted on insertion.
 */
public class SortedStringList {

    protected ObjectList list = null;

    public SortedStringList(int growthIncrement) {
        list = new ObjectList("jiSort1", growthIncrement);
    }

    /**
     * Insert a string into the sorted list.
     */
    public void insertSorted(String value) {
        int index = 0;
        // The scan passes over equal elements, so duplicates keep their insertion order.
        // String.compareTo is case-sensitive and orders by character code. Each insert is a linear
        // scan.
        while (index < list.size() &&
               list.elementAt(index).toString().compareTo(value) <= 0)
        {
            index++;
        }
        list.insertElementAt(value, index);
    }

    /**
     * @return number of items in list
     */
    public int size() {
        return list.size();
    }

    /**
     * Remove the first item in the list.
     */
    public String removeFirst() {
        // Returns null on an empty list. Otherwise it returns the smallest string.
        String retval = null;
        if (list.size() > 0)
        {
            retval = list.elementAt(0).toString();
            list.removeElementAt(0);
        }
        return retval;
    }

    /**
     * Remove all items in the list.
     */
    public final void clear() {
        list.removeAllElements();
    }
}
