/*
 * One byte range with row count, label and flags, used per strip.
 */
package ji.filter.tiff;

public class TiffRange {

	public int offset = 0;
	public int length = 0;
	public int rows = 0;
	public String label = null;
	public int flags = 0;

}
