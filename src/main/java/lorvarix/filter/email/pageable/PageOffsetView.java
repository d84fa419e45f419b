/*
 * Lets a parent pass a view its page offset and relayout notices.
 */
package lorvarix.filter.email.pageable;

public interface PageOffsetView {

	public void setOffset(int offset);

	public void layoutChanged(int axis);

}
