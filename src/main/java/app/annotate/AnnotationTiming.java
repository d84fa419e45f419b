package app.annotate;

/**
 * A plain holder with no validation. Until set, the page index, times and size are 0 and visible
 * is false.
 */
public class AnnotationTiming 
{
	private int pageIndex;
	private long modifiedTime;
	private long createdTime;
	
	/**
	 * This stays false until setVisible is called.
	 */
	private boolean visible;
	
	private int width;
	private int height;
	
	/**
	 * @return Returns the pageIndex.
	 */
	public int getPageIndex() 
	{
		return this.pageIndex;
	}
	/**
	 * @param visibleFlag The visible flag to set.
	 */
	public void setVisible(boolean visibleFlag) 
	{
		this.visible = visibleFlag;
	}
	/**
	 * @param pageIndex The pageIndex to set.
	 */
	public void setPageIndex(int pageIndex) 
	{
		this.pageIndex = pageIndex;
	}
	
	/**
	 * @param createdTime The createdTime to set.
	 */
	public void setCreatedTime(long createdTime) 
	{
		this.createdTime = createdTime;
	}
	/**
	 * @return Returns the createdTime.
	 */
	public long getCreatedTime() 
	{
		return this.createdTime;
	}
	/**
	 * @param width The width to set.
	 */
	public void setWidth(int width) 
	{
		this.width = width;
	}
	
	/**
	 * @param modifiedTime The modifiedTime to set.
	 */
	public void setModifiedTime(long modifiedTime) 
	{
		this.modifiedTime = modifiedTime;
	}
	
	/**
	 * @return Returns the modifiedTime.
	 */
	public long getModifiedTime() 
	{
		return this.modifiedTime;
	}
	
	/**
	 * @param height The height to set.
	 */
	public void setHeight(int height) 
	{
		this.height = height;
	}
	/**
	 * @return Returns the width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return Returns the height.
	 */
	public int getHeight() 
	{
		return height;
	}

	/**
	 * @return Return true if visible false if hidden
	 */
	public boolean isVisible() 
	{
		return this.visible;
	}
}
