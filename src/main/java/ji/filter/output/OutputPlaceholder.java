/*
 * An empty class with only a no-argument constructor.
 */
package ji.filter.output;

public class OutputPlaceholder {

  public OutputPlaceholder() {
  }

}
