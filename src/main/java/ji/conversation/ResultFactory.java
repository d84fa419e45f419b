/*
 * Declares a builder that turns name-value pairs and a source path into a MultiValueMap.
 */
package ji.conversation;

import app.util.MultiValueMap;
import app.util.NameValuePair;

public interface ResultFactory {

  public MultiValueMap build(NameValuePair[] pairs, String sourcePath);
}
