package app.document;

import java.util.Hashtable;

import app.util.Tagged;

/**
 * Class to map keystrokes onto Actions without using AWT.KeyEvent
 *
 * These are from Action names
 */
public class KeyBindings implements Tagged {

    /**
     * get default bindings for name/description
     */
    public final Hashtable getKeyMap() {

        // A Hashtable keeps no order, so iterating the map does not follow the order of the puts
        // below.
        Hashtable map = new Hashtable();

        map.put("P", "printpage"); // letter

        // Control with the arrow keys maps to numeric action ids 1012 to 1015. Shift with the
        // arrows maps to 1016 to 1019.
        map.put("C-DOWN", "1015");
        map.put("C-UP", "1014");
        map.put("C-RIGHT", "1013");
        map.put("C-LEFT", "1012");

        map.put("F7", "thumbsright"); // function
        map.put("F5", "thumbsleft"); // function
        map.put("F2", "page"); // function
        map.put("PAGEUP", "pageprev");
        map.put("Z", "zoom100"); // letter
        map.put("F10", "ftoh"); // function
        map.put("S-P", "printdocument"); // letter
        map.put("V", "link"); // letter
        map.put("E", "enhance"); // letter
        map.put("DOWN", "scrollnorth"); // cursor
        map.put("C-S", "clearselect"); // letter
        map.put("O", "openfile"); // letter
        map.put("S-T", "processedparameters");
        map.put("F4", "twopage"); // function
        map.put("C-P", "printrange"); // letter
        map.put("I", "invert"); // letter
        map.put("F1", "about"); // function
        map.put("S-F4", "batchmode"); // function
        map.put("C-C", "clipcopy"); // letter
        map.put("S-C-P", "printselected");
        map.put("M", "magnify"); // letter
        map.put("PAGEDOWN", "pagenext");
        map.put("F6", "thumbsbottom"); // function
        map.put("F3", "thumbs"); // function
        map.put("UP", "scrollsouth"); // cursor
        map.put("F8", "thumbstop"); // function
        map.put("F12", "thumbsswitch"); // function
        // Zoom in and out are bound to several key forms, with and without shift, so each of them
        // triggers the same action.
        map.put("ADD", "zoomin");
        map.put("SUB", "zoomout");
        map.put("S-ADD", "zoomin");
        map.put("S-SUB", "zoomout");
        map.put("S-EQUALS", "zoomin");
        map.put("S-DASH", "zoomout");
        map.put("S-F2", "savemode"); // function
        map.put("S-O", "openurl");
        map.put("S", "pageselect"); // letter
        map.put("C-F", "find"); // letter
        map.put("W", "newwin"); // letter
        map.put("F11", "best"); // function
        map.put("C", "close"); // letter
        map.put("RIGHT", "scrollwest"); // cursor
        map.put("END", "pagelast");
        map.put("S-F3", "burnmode"); // function
        map.put("R", "rotr"); // letter
        map.put("S-I", "info");
        map.put("F1", "helpurl"); // function
        map.put("A", "zoomarea"); // letter
        map.put("G", "pagegoto"); // letter
        map.put("HOME", "pagefirst"); // home
        map.put("LEFT", "scrolleast"); // cursor
        map.put("L", "rotl"); // letter
        map.put("S-DOWN", "1019"); // cursor
        map.put("F9", "ftow"); // function
        map.put("F", "savedocument"); // letter
        map.put("S-UP", "1018"); // cursor
        map.put("S-RIGHT", "1017"); // cursor
        map.put("S-LEFT", "1016"); // cursor
        map.put("S-C-T", "tracedialog");

        return map;
    }
}
