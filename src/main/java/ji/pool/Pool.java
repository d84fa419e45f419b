/*
 * The operations ObjectPool offers: filtered acquire, release, reservation and close.
 */
package ji.pool;

public interface Pool {
    public PooledItem acquire(PoolFilter filter, boolean waitIfNecessary) ;
    public void release(PooledItem item) ;
    public void close() ;
    public void reserveFor(PoolFilter filter);
     
}
