package app.decode;

import java.awt.Point;

/**
 * a position with an associated channel value
 */
public class ImagePoint
{
	private Point position;
	private int channel;
	
	/**
	 * create a new image point
	 * @param channel
	 * @param x
	 * @param y
	 */
	public ImagePoint(int channel,int x,int y)
	{
		position = new Point(x,y);
		this.channel = channel;
	}

	/**
	 * get the x value
	 */
	public int getX()
	{
		return position.x;
	}

	/**
	 * get the y value
	 */
	public int getY()
	{
		return position.y;
	}
	
}
