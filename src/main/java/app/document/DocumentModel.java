/*
 * Declares what a document offers: its page and line counts, each line's length and text, and
 * findMatch.
 */
package app.document;

import app.graphic.GraphicState;

public interface DocumentModel {

    public int getPageCount();

    public int getLineCount();

    public int getLineLength(int index);

    public String getLineText(int line);

    public boolean findMatch(DocumentViewer utility, int pos, int line, GraphicState gc);
}
