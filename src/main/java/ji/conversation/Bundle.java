/*
 * Declares a container that gives a Lookup per page id and writes itself out.
 */
package ji.conversation;

import java.io.OutputStream;

public interface Bundle {

  public Lookup getLookup(String pageId);
  
  public void writeTo(OutputStream out);
}
