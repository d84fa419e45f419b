package ji.filter.search;

public interface SearchFormatter {

	public void setFilter(SearchNode node, SearchCallback callback);

	public String paintFilteredNode(int selectionStart, int selectionLength, int x, int y, int width, boolean selected);

}
