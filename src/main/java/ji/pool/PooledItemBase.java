/*
 * Stores the filter that ObjectPool sets when lending an item and that PoolEntry.tryRelease
 * clears; subclasses supply the remaining PooledItem methods.
 */
package ji.pool;

public abstract class PooledItemBase implements PooledItem {
    private PoolFilter filter;

    public PoolFilter getFilter() {
        return filter;
    }

    public void clearFilter() {
        this.filter = null;
    }

    public void setFilter(PoolFilter filter) {
        this.filter = filter;
    }
}
