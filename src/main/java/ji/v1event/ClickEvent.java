/*
 * Click event identified either by an integer index or by a text label, optionally with a pointer
 * location and a forced flag; each constructor fills only some fields and leaves the rest at their
 * defaults.
 */
package ji.v1event;

import java.awt.Point;
import java.util.EventObject;

public class ClickEvent extends EventObject {

    private String label;
    private int index;
    /**
     * Set only by the index-and-location constructor; null for every other kind of click.
     */
    private Point location;


    private boolean forced;
    public boolean isForced() {
        return forced;
    }

    public ClickEvent(Object source, int index, boolean forced) {
        super(source);
        this.index = index;
        this.forced = forced;
    }

    public ClickEvent(Object source, int index) {
        this(source, index, false);
    }

    /**
     * Label-based clicks get index 0, so the index alone cannot tell them apart from a click on
     * index 0.
     */
    public ClickEvent(Object source, String label) {
        super(source);
        this.label = label;
        this.forced = false;
        this.index = 0;
    }

    public ClickEvent(Object source, int index, Point location) {
        this(source, index);
        this.location = location;
        this.forced = false;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public Point getLocation() {
        return location;
    }
}
