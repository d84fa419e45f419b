/*
 * Declares one hook for giving an implementer a double scale factor.
 */
package lorvarix.filter.email.pageable;

public interface Scalable
{
	public void setScale(double scale);
}
