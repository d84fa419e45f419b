package ji.conversation;

import java.util.List;

/**
 * What a page layout needs of the answers: which questions to leave out and the pending messages.
 */
public interface PageFilter {

  public boolean hasOption(String key);

  public List getOptions();
}
