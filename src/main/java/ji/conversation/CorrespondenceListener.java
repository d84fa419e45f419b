/*
 * Declares a callback that receives an Item; Context.addListener takes implementations.
 */
package ji.conversation;

public interface CorrespondenceListener {

  public void correspondenceUpdate(Item item);

}
