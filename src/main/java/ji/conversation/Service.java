/*
 * Declares operations to register ResultFactory instances, put and fetch content, export a map to
 * a stream and import from one, and clear state.
 */
package ji.conversation;

import java.io.OutputStream;
import java.util.Map;

import app.util.LocalizedException;

public interface Service {

  public void put(String contentId, String pageType);
  
  public void exportTo(Map content, OutputStream out) throws Exception;
  
  /**
   * submit takes a CorrespondenceListener and returns a Context, and signals failure with
   * LocalizedException rather than plain Exception.
   */
  public Context submit(String key, String contentName, long startIndex, CorrespondenceListener l, String to) throws LocalizedException;
  
  public Context importFrom(OutputStream out, Map props) throws Exception;
  
  public Bundle fetch(String componentId) throws Exception;
  
  public void register(ResultFactory f);
  
  public void clear();

}
