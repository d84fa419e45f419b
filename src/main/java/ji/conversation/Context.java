/*
 * Declares the state held around one Document2. It covers a key, string values stored by key, a
 * Conversation used as style, a path and a label, and new, saved and loaded flags. It also covers
 * registered CorrespondenceListeners, tags, a ResultFactory, and writing a Page to a stream, with
 * flush, clear and close operations.
 */
package ji.conversation;

import java.io.OutputStream;
import java.util.HashSet;

public interface Context {
    
  public Document2 getDocument();

  public String getKey();

  public void setValue(String key, String value);
  
  public String getValue(String key);
  
  public Conversation getStyle();
  
  public void setStyle(Conversation s);
  
  public Page getPage(Document2 document);
  
  public void applyStyle(Conversation c);
  
  public void flush();
  
  public void clear();

  public String getPath();
  
  public void setPath(String path);
  
  public boolean isNew();
  
  public boolean isSaved();
  
  public void setSaved(boolean value);
  
  public boolean isLoaded();
  
  public void load();
  
  /** Registers a listener. */
  public void addListener(CorrespondenceListener l);
  
  public void setLabel(String value);
  
  public String getLabel();
  
  public void writePage(Page p, OutputStream out);
  
  public void close();
  
  public void setTags(HashSet values);
  
  public void setBuilder(ResultFactory factory);
}
