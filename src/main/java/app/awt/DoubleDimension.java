package app.awt;

/**
 * This attempts to have a double precision Dimension
 */
public class DoubleDimension
{
  /**
   * There are no range checks: negative, NaN and infinite values are stored and returned as given.
   * Changes go through setSize, which replaces both values.
   */
  private double width;
  private double height;
  
  /**
   * Set width and height to 0
   */
  public DoubleDimension() 
  {
    width = 0; 
    height = 0;
    return;
  }

  /**
   * Create new double dimension with
   * @param width
   * @param height
   */
  public DoubleDimension(
    double width,
    double height) 
  {
    this.width = width;
    this.height = height;
    return;
  }

  /**
   * Dump to string
   */
  public String toString() 
  {
    return
      "jiDoubleDimension "+
      "[width="+width+
      ",height="+height+"]";
  }

  /**
   * Get the height
   * @return height
   */
  public double getHeight()
  {
    return height;
  }
  
  /**
   * Get the width
   * @return width
   */
  public double getWidth()
  {
    return width;
  }
  
  /**
   * Set the width and height
   * @param width
   * @param height
   */
  public void setSize(
    double width,
    double height)
  {
    this.width = width;
    this.height = height;
  }
}
