/*
 * Declares a check applied to a Document2 and a value, with validity, negation, arguments and a
 * Field2 target; OPERATORS names nine operators.
 */
package ji.conversation;

import java.util.List;

public interface Constraint {
  
  public final static String[] OPERATORS = {
    "contains", "notcontains", "equal", "notequal", "minLength", "maxLength", "required", 
      "or", "xor"};

  public void apply(Document2 document, String value);
  
  public boolean isValid();

  public boolean isNegated();

  public List getArguments();

  public Field2 getTarget();

}
