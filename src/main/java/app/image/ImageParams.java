/*
 * Holds one image's mutable parameters: payload, rotation, scale, offset and a status code. copy
 * and copyFrom transfer the fields one by one, so the payload object is shared, not duplicated.
 */
package app.image;

public final class ImageParams
{
	
	public Object	payload = null;
	public int		rotation = 0;
	public int		status = 0;
	public double	scaleX = 0;
	public double	scaleY = 0;
	public int		offsetX = 0;
	public int		offsetY = 0;
	
	
	public ImageParams()
	{
	}
	
	public ImageParams copy()
	{
		ImageParams p = new ImageParams();
		p.copyFrom(this);
		return p;
	}
	
	public void copyFrom( ImageParams p )
	{
		payload = p.payload;
		rotation = p.rotation;
		status = p.status;
		scaleX = p.scaleX;
		scaleY = p.scaleY;
		offsetX = p.offsetX;
		offsetY = p.offsetY;
	}
	
	//
	//	status methods
	//
	
	public final void markLoaded()
	{
		// Status codes are 0 initially, 1 loaded and 2 failed.
		status = 1;
	}
	
	/**
	* Check if the status is loaded.
	*/
	public final boolean isLoaded()
	{
		return ( status == 1 );
	}
	
	
	
	public final boolean isFailed()
	{
		return ( status == 2 );
	}
	
	
}
