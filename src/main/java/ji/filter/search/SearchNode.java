/*
 * Declares a node reached through getNext, with its text, search terms and display flags.
 */
package ji.filter.search;

public interface SearchNode {

	public SearchNode getNext();

	public String getText();

	public boolean isLeaf();

	public boolean isOpen();

	public boolean isSelected();

	public boolean isHidden();

	public String[] getTerms();

}
