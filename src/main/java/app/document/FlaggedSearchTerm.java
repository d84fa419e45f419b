/*
 * Extends SearchTerm with an int index and a flagged switch. The index joins the inherited fields
 * in equals and is printed after the inherited text in toString. getNext builds a copy with the
 * same text, index and search settings.
 */
package app.document;

import ji.filter.search.SearchNode;

public class FlaggedSearchTerm extends SearchTerm {

    private int index;

    boolean flagged = false;

    public FlaggedSearchTerm(String text, int index) {
        super(text);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof FlaggedSearchTerm)) {
            return false;
        }
        // super.equals compares the text and the case, whole-word and multiple settings; index is
        // the only field added here, and flagged takes no part.
        if (!super.equals(object)) {
            return false;
        }
        FlaggedSearchTerm rhs = (FlaggedSearchTerm)object;
        if(this.index != rhs.index) {
            return false;
        }
        return true;
    }

    @Override
    public SearchNode getNext() {
        // The copy comes from the constructor, so flagged is not carried over and the copy starts
        // unflagged.
        FlaggedSearchTerm next = new FlaggedSearchTerm(this.getText(), this.index);
        next.setCaseSensitive(this.isOpen());
        next.setWholeWord(this.isSelected());
        next.setMultiple(this.isHidden());
        next.setRegex(this.isRegex());
        next.setEncodeOnWire(this.isLeaf());
        return next;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(": ");
        sb.append(index);
        return sb.toString();
    }
}
