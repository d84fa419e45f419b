package ji.v1event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventCounterTest {

    static class Document extends java.awt.Container implements ActionListener {
        final List<String> commands = new ArrayList<>();

        public void actionPerformed(ActionEvent e) {
            commands.add(e.getActionCommand());
        }
    }

    private static KeyEvent press(Component c, int modifiers, int code) {
        return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0L, modifiers, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    void boundKeysBecomeCommandsForTheDocumentWhileActive() {
        Hashtable<String, String> map = new Hashtable<>();
        map.put("S-C-P", "printselected");
        map.put("F7", "thumbsright");
        Document doc = new Document();
        Component panel = new Component() { };
        doc.add(panel);
        EventCounter counter = new EventCounter("t");
        counter.setKeyMap(map);
        counter.attachTo(doc);

        counter.keyPressed(press(panel, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_P));
        counter.keyPressed(press(panel, 0, KeyEvent.VK_F7));
        counter.keyPressed(press(panel, 0, KeyEvent.VK_P));
        counter.setActive(false);
        counter.keyPressed(press(panel, 0, KeyEvent.VK_F7));

        assertEquals(List.of("printselected", "thumbsright"), doc.commands);
        assertEquals(3, counter.getCount());
        counter.clear();
        assertEquals(0, counter.getCount());
    }

    @Test
    void codesAComponentKeepsSkipTheKeyMap() {
        Hashtable<String, String> map = new Hashtable<>();
        map.put("DOWN", "scrollnorth");
        Document doc = new Document();
        Component field = new Component() { };
        doc.add(field);
        EventCounter counter = new EventCounter("t");
        counter.setKeyMap(map);
        counter.attachTo(doc);
        counter.addKeyCode(KeyEvent.VK_DOWN, field);

        counter.keyPressed(press(field, 0, KeyEvent.VK_DOWN));
        counter.removeKeyCode(KeyEvent.VK_DOWN, field);
        counter.keyPressed(press(field, 0, KeyEvent.VK_DOWN));

        assertEquals(List.of("scrollnorth"), doc.commands);
    }

    @Test
    void keysTypedOutsideTheDocumentAreNoCommands() {
        Hashtable<String, String> map = new Hashtable<>();
        map.put("P", "printpage");
        Document doc = new Document();
        Component dialogField = new Component() { };
        EventCounter counter = new EventCounter("t");
        counter.setKeyMap(map);
        counter.attachTo(doc);

        KeyEvent typed = press(dialogField, 0, KeyEvent.VK_P);
        counter.keyPressed(typed);

        assertEquals(List.of(), doc.commands);
        assertEquals(false, typed.isConsumed());
    }
}
