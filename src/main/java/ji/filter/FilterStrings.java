package ji.filter;

import version.res.Messages;

/**
 * The filters' numbered strings (titles, labels, help names, the annotation action type). They are
 * read from the numbered message table, so a lookup with no text loaded shows the number.
 */
public class FilterStrings
{
  public static String get(int id, String key)
  {
    return Messages.get(id, key);
  }
}
