/*
 * Selects the items a caller accepts; overlaps lets ObjectPool keep acquires away from a pending
 * reservation.
 */
package ji.pool;

public interface PoolFilter {
	public boolean accepts(PooledItem item);
	public boolean overlaps(PoolFilter filter);
}
