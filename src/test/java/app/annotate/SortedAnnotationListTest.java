/*
 * Checks the order in which a SortedAnnotationList cursor yields keys. Per the assertion, -1 comes
 * first and the numeric keys follow from highest to lowest, whatever order they were put in.
 */
package app.annotate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.awt.ListCursor;

class SortedAnnotationListTest {

    @Test
    void rankedKeysComeInDescendingOrderAfterUnrankedOnes() {
        SortedAnnotationList list = new SortedAnnotationList("notes");
        list.put("3", "three");
        list.put("5", "five");
        list.put("-1", "unranked");
        list.put("4", "four");

        StringBuilder seen = new StringBuilder();
        // The cursor yields keys, and get maps each key back to its value.
        for (ListCursor c = list.cursor(); c.hasMore();) {
            seen.append(list.get(c.next())).append(' ');
        }
        assertEquals("unranked five four three ", seen.toString());
    }
}
