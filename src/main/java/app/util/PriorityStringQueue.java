/*
 * Keeps numeric strings in ascending order by their long value, so removeFirst yields the smallest
 * of those inserted through insertSorted.
 */
package app.util;

public class PriorityStringQueue extends SortedStringList {
    public PriorityStringQueue(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public void insertSorted(String value) {
        int index;
        long point, tpoint;

        point = Long.parseLong(value);
        // keep the list in ascending numeric order
        for (index = 0; index < list.size(); index++) {
            tpoint = Long.parseLong(list.elementAt(index).toString());
            // Strict less-than puts a new value after equal ones: inserting "7" into ["3","7"]
            // lands at index 2, so ties keep arrival order.
            if (point < tpoint) {
                break;
            }
        }
        list.insertElementAt(value, index);
    }

    @Override
    public String removeFirst() {
        String response = null;
        if (list.size() > 0) {
            response = list.elementAt(0).toString();
            list.removeElementAt(0);
        }
        return response;
    }
}
