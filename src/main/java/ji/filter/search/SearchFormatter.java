/*
 * Declares binding to a node and callback, then formatting a selection into a String.
 */
package ji.filter.search;

public interface SearchFormatter {

	public void bind(SearchNode node, SearchCallback callback);

	public String format(int selectionStart, int selectionLength, int x, int y, int width, boolean selected);

}
