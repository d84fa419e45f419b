package ji.filter.search;

public interface SearchNode {

	public SearchNode next();

	public String getText();

	public boolean isFolder();

	public boolean isExpanded();

	public boolean isSelected();

	public boolean isMatchable();

	public String[] getWords();

}
