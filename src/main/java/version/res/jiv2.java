/*
 * Groups three int constants and one boolean flag as public static finals.
 */
package version.res;

public class jiv2
{
  public static final int v1 = 4;
  public static final int v2 = 0;
  public static final int v3 = 60;
  public static final boolean e = true;
}
