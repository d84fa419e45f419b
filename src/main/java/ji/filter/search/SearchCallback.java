/*
 * Declares what a search pass reports back: highlighted and selected ranges in a SearchNode,
 * scored results added to a Vector, visited nodes, and whether a node is accepted.
 */
package ji.filter.search;

import java.util.Vector;

public interface SearchCallback {

	public void highlightRange(SearchNode node, int offset, int length);

	public void addResult(int type, Vector target, String text, SearchNode node, int offset, double score);

	public void scoreMatch(SearchNode node, double coverage, int wordCount, boolean phrase);

	public void selectRange(SearchNode node, int offset, int length);

	public void setScore(double coverage, SearchNode node);

	public void markVisited(SearchNode node);

	public boolean isAccepted(SearchNode node);

}
