/*
 * Supplies a page format and a float scale for laying out pages.
 */
package lorvarix.filter.email.pageable;

import java.awt.print.PageFormat;

public interface PageFormatProvider
{
	public PageFormat getPageFormat();

	public float getScale();
}
