/*
 * Sizes, timeouts, item creation and the exhaustion check that ObjectPool reads from its
 * configuration.
 */
package ji.pool;

public interface PoolConfig {
	public int getMinSize();
	public int getMaxSize();
	public long getMaxIdleTime();
	public long getMaxAge();
	PooledItem createItem() throws Exception;
	public boolean isExhausted();
}
