package app.awt;

/**
 * Walks the indexes an ObjectList gave it when the cursor was made; next answers an index to pass
 * to the list's get.
 */
public class ListCursor {

    private final int[] order;
    private int position = 0;

    ListCursor(int[] order) {
        this.order = order;
    }

    public boolean hasMore() {
        return position < order.length;
    }

    public int next() {
        return order[position++];
    }
}
