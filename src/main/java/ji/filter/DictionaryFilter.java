package ji.filter;

import java.util.Hashtable;

/**
 * A filter whose document carries a table of named entries, listed in the document report.
 */
public interface DictionaryFilter
{
  public Hashtable getPrimaryEntries();

  public Hashtable getSecondaryEntries();

  public Hashtable getTertiaryEntries();
}
