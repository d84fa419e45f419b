/*
 * Lets a layout ask a child view whether a page break comes before or after it.
 */
package lorvarix.filter.email.pageable;

public interface PageBreakable {

    public boolean isBreakAfter();

    public boolean isBreakBefore();

}
