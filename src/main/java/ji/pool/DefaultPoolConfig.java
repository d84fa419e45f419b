package ji.pool;

public class DefaultPoolConfig implements PoolConfig {
	
	private int maxSize = 20;
	private int minSize = 1;
	
	private long maxIdleTime; 
	private long maxAge;		
	
	private ItemFactory factory;
	
	/**
	 * Sizes default to min 1 and max 20. A null factory makes createItem return null, which the
	 * pool logs, and acquire then gives null.
	 */
	public DefaultPoolConfig(long maxIdleTime, long maxAge, ItemFactory factory) {
		this.maxIdleTime = maxIdleTime ;
		this.maxAge = maxAge ;
		this.factory = factory;
	}
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public int getMinSize() {
		return minSize;
	}
	
	public int getMaxSize() {
		return maxSize;
	}
	
	public PooledItem createItem() throws Exception {
		if (factory != null) return factory.createItem();
		return null;
	}
	
	public long getMaxIdleTime() {
		return maxIdleTime;
	}
	
	public long getMaxAge() {
		return maxAge;
	}
	
	/**
	 * Needs a non-null factory.
	 */
	public boolean isExhausted() {
		return factory.isExhausted();
	}

}
