/*
 * An item that ObjectPool opens before pooling, lends under a filter, and resets on close.
 */
package ji.pool;

public interface PooledItem  {
	public boolean isBusy();
	public void open() throws Exception;
	public void reset();
	public String getDescription();
	public void setFilter(PoolFilter filter);
	public void clearFilter();
	public PoolFilter getFilter();
}
