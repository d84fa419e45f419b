/*
 * Event carrying an integer navigation kind, with a readable name for debugging.
 */
package ji.v1event;

import java.util.EventObject;

public class NavigationEvent extends EventObject {
    private int kind;

    public NavigationEvent(Object source, int kind) {
        super(source);
        this.kind = kind;
    }

    public String toString() {
        StringBuffer result = new StringBuffer("jiNavigationEvent(");
        // Kinds 0 to 3 map to names and anything else to UNKNOWN; kind 2 prints
        // jiNavigationEvent(NEXT).
        switch (kind) {
            case 0: result.append("FIRST"); break;
            case 1: result.append("PREVIOUS"); break;
            case 2: result.append("NEXT"); break;
            case 3: result.append("LAST"); break;
            default: result.append("UNKNOWN"); break;
        }
        result.append(")");
        return result.toString();
    }

    public int getKind() {
        return kind;
    }
}
