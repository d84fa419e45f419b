/*
 * Named item that reports validity and tests strings for acceptance.
 */
package app.awt;

public interface Validatable {

  public boolean isValid();
  public String getName();
  public boolean accepts(String s);
}
