/*
 * Holds a width and height as longs and converts to and from java.awt.Dimension. parseDimension
 * reads "width,height" text into a Dimension.
 */
package app.awt;

import java.awt.Dimension;

/**
 * A dimension with long width and height.
 */
public class LongDimension
{
  public long width;
  public long height;
 
  public LongDimension() 
  {
    width = 0; 
    height = 0;
    return;
  }

  public LongDimension(
    long width,
    long height) 
  {
    this.width = width;
    this.height = height;
    return;
  }

  public LongDimension(
    LongDimension d) 
  {
    // A null source leaves both values at 0.
    if (d != null)
    {
      width = d.width;
      height = d.height;
    }
    return;
  }

  public LongDimension(
    Dimension d) 
  {
    if (d != null)
    {
      width = d.width;
      height = d.height;
    }
    return;
  }

  public final Dimension toDimension()
  {
    // The int cast keeps only the low 32 bits, so values beyond the int range wrap.
    return new Dimension((int)width,(int)height);
  }
  
  public String toString() 
  {
    return
      "jiDimension "+
      "[width="+width+
      ",height="+height+"]";
  }

  public static Dimension parseDimension(String value) 
  {
    Dimension rval = null;
    try
    {
      int commaIndex = value.indexOf(",");
      if (commaIndex != -1)
      {
        int x = 0;
        int y = 0;
        if (commaIndex != 0)
        {
          x = Integer.parseInt(
            value.substring(
              0,
              commaIndex));
          if (value.length() > commaIndex+1)
          {
              y = Integer.parseInt(
                value.substring(
                  commaIndex+1));
          }
        }
        // Returns null unless both parts are nonzero: "5," and ",5" give null, "-3,4" gives 3 by
        // 4, and text without a comma gives null.
        if ((x != 0) && (y != 0))
          rval = new Dimension(
            Math.abs(x),
            Math.abs(y));
      }
    }
    catch (NumberFormatException e)
    {
      // Non-numeric parts surface as IllegalArgumentException quoting the input.
      throw new IllegalArgumentException(
        "Invalid dimension: "+value);
    }
  
    return rval;
  }
}
