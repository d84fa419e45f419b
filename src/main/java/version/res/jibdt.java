/*
 * Holds a single public long constant, bd, for other code to read.
 */
package version.res;

public final class jibdt
{

  public static final long bd = 1387536936643L;

}
