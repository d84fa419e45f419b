/*
 * Creates pooled items for DefaultPoolConfig and answers the isExhausted check it passes on.
 */
package ji.pool;

public interface ItemFactory {
	public PooledItem createItem() throws Exception;
	public boolean isExhausted();
}
