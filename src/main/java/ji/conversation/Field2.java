/*
 * Declares a form field, a ConstraintTarget that exposes its value and takes size, option, flag
 * and required settings.
 */
package ji.conversation;

public interface Field2 extends ConstraintTarget {

  public String getValue2();

  public void setFlag(String key, boolean switchedOn);
  
  public String getLabel(String key);
  
  public void setWidth(int value);

  public void setHeight(int value);

  public void setOptions(String[] options);

  public void setRequired(boolean switchedOn);
}
