package app.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObjectListTest {

    @Test
    void keysStayWithTheirElementsWhileTheListChanges() {
        ObjectList list = new ObjectList("t1");
        list.add("x");
        list.put("a", "A");
        list.insertElementAt("y", 0);
        list.put("b", "B");
        list.remove(1);
        list.remove((Object) "y");

        assertEquals(2, list.size());
        assertEquals("A", list.get("a"));
        assertEquals("B", list.get("b"));
        assertEquals("a", list.getKey(0));
        assertNull(list.get("x"));
    }

    @Test
    void putReplacesInPlaceAndRemoveByKeyAnswersTheValue() {
        ObjectList map = new ObjectList("t2");
        map.put("7", "7");
        map.put("9", "old");
        map.put("9", "new");

        assertEquals(2, map.size());
        assertEquals("new", map.get(1));
        assertTrue(map.contains("7"));
        assertTrue(map.containsKey("9"));
        assertEquals("new", map.remove("9"));
        assertFalse(map.containsKey("9"));
        assertNull(map.remove("9"));
        assertNull(map.remove((String) null));
        map.clear();
        map.add("z");
        assertNull(map.getKey(0));
    }

    @Test
    void sortedCursorFollowsTheModelThenUnkeyedElements() {
        ObjectList sorted = new ObjectList("t3", true);
        sorted.put("b", "B");
        sorted.add("free");
        sorted.put("c", "C");
        sorted.put("a", "A");

        StringBuilder seen = new StringBuilder();
        for (ListCursor c = sorted.cursor(); c.hasMore();) {
            seen.append(sorted.get(c.next())).append(' ');
        }
        assertEquals("A B C free ", seen.toString());

        ObjectList plain = new ObjectList("t4", 2);
        plain.put("b", "B");
        plain.put("a", "A");
        ListCursor c = plain.cursor();
        assertEquals(0, c.next());
        assertEquals(1, c.next());
        assertFalse(c.hasMore());
    }
}
