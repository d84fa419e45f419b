/*
 * Callback contract for objects that can be switched active or inactive.
 */
package ji.v1event;

public interface ActivatableTarget {
	public void setActive (boolean active);
}
