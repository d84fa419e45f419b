package ji.filter;

import java.awt.RenderingHints;

/**
 * RenderingHintKey
 *
 **/
public class RenderingHintKey extends RenderingHints.Key
{ /** Key that represents hint 1000. */
  /**
   * Each instance needs its own private key value within this class; RenderingHints.Key rejects a
   * repeated one.
   */
  public final static RenderingHintKey HINT_FIRST = new RenderingHintKey(1000);
   
  /** Key that represents hint 1001. */
  public final static RenderingHintKey HINT_SECOND = new RenderingHintKey(1001);
  
  /**
   * Creates a new object of class RenderingHintKey.
   * @param privateKey integer that represents hint type
   */
  protected RenderingHintKey(int privateKey)
  { super(privateKey);
  }
  
  /**
   * Returns true always.
   * @param obj Object to test for validity
   * @return always true
   */
  @Override
  public boolean isCompatibleValue(Object obj)
  { return true;
  }
}
