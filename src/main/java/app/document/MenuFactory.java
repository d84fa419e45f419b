/*
 * Builds arrays of ToolbarItem objects for menus and toolbar buttons, either by parsing the fixed
 * string tables or from two sets of custom annotation stamps. For a table, getMenuItems passes the
 * rows to buildMenuItems. That method splits each row's comma-separated columns into item flags,
 * texts and operation modes. It then attaches hot keys by inverting the KeyBindings map, so each
 * item id leads to its key strings, and the inner KeyMap turns those strings into AWT key codes
 * and modifier masks. For menu types 9 and 10, buildCustomItems makes one item per stamp in the
 * redaction or annotation stamp set. It adds a trailing signature picker item when the annotation
 * set has a default stamp. The other public methods forward stamp edits to the set chosen by the
 * same 9 or 10 code, so items built afterwards reflect those edits.
 */
package app.document;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import app.annotate.AnnotationSettings;
import app.font.FontSpec;
import app.graphic.ToolbarItem;
import app.util.GeneralUtil;
import app.util.Tagged;

import valritor.logging.jiLogManager;

/**
 * Creates toolbar and menu items from the static menu tables below and from
 * the lists of custom annotation stamps.
 */
public class MenuFactory implements Tagged {

    /**
     * Name given to the log manager when a table row fails to parse, and passed to both stamp sets
     * at construction.
     */
    private String loggerName;

    /**
     * key map helper that resolves the hot keys of menu items
     */
    private KeyMap keyMap;

    /**
     * Stamp set behind menu type 9; the ids of its items start with annotredactcustom.
     */
    private AnnotationStampMenu redactMenus;
    /**
     * Stamp set behind menu type 10. It also supplies the default stamp used as the signature
     * picker for both custom menu types, and it is the only set that addAnnotation writes to.
     */
    private AnnotationStampMenu annotMenus;

    /**
     * Each factory owns its own key map and two separate stamp sets, so stamps added through one
     * factory do not appear in another.
     */
    public MenuFactory(final String loggerName) {
        this.loggerName = loggerName;
        keyMap          = new KeyMap();
        redactMenus     = new AnnotationStampMenu(loggerName);
        annotMenus      = new AnnotationStampMenu(loggerName);
    }

    /**
     * access key map so users can update it and see active keys
     * @return key map
     */
    public KeyMap getKeyMap() {
        // Returns the same KeyMap instance that buildMenuItems uses to look up and parse keys.
        return keyMap;
    }

    /**
     * buildMenuItems reads the columns after the id in a fixed way. The first value goes to
     * resourceId. The hot key value is skipped, and keys come from the KeyBindings map instead. A
     * "-" in either text column makes the item show its lowercased id. Ids are lowercased before
     * any lookup, so "colorSep" is matched as "colorsep". Mode lists name indices into operModes:
     * "0, 1" marks modes 0 and 1, "0, 0" marks only mode 0 (twice), and "1, 1" marks only mode 1.
     */
    private static String[][] mainMenuData = {
            // each row: id ("-" is a separator),
            //   then "level, hot key, visible, toggle, default state, init state,
            //         menu text, alternate text, requires file access, separate enable"
            //   ("-" as a text means the id is used),
            //   then the operation modes in which the item is available
            {"file", "1, -, 1, 1, 1, 1, 188, 188, 0, 0", "0, 1"},
            {"openfile", "0, O, 1, 0, 1, 1,190, 190, 1, 0", "0, 1"},
            {"openurl", "0, S-O, 1, 0, 1, 1, 191, 191, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"close", "0, C, 1, 0, 0, 1, 192, 192, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"newwin", "0, W, 1, 1, 0, 0, 193, 193, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"find", "0, C-F, 1, 0, 0, 0, 1264, 1264, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"link", "0, V, 1, 1, 0, 0, 1245, 1245, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"savedocument", "0, F, 0, 0, 0, 1, 194, 194, 1, 0", "0, 0"},
            {"savepage", "0, 0, 1, 0, 0, 1, 195, 195, 1, 0", "0, 1"},
            {"saveselected", "0, 0, 0, 0, 0, 1, 196, 196, 1, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"saveall", "0, 0, 1, 0, 0, 1, 539, 539, 1, 0", "0, 1"},
            {"saveattachments", "0, 0, 1, 0, 0, 1, 1310, 1310, 1, 0", "0, 1"},
            {"viewinnativeapp", "0, 0, 1, 0, 0, 1, 1375, 1375, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"exit", "0, -, 1, 0, 1, 1, 197, 197, 0, 0", "0, 1"},

            {"view", "1, -, 1, 1, 0, 1, 180, 180, 0, 0", "0, 1"},
            {"page", "0, F2, 1, 1, 0, 1, 181, 181, 0, 0", "0, 1"},
            {"thumbs", "0, F3, 1, 1, 0, 0, 187, 187, 0, 0", "0, 0"},
            {"twopage", "0, F4, 1, 1, 1, 0, 182, 182, 0, 0", "0, 0"},
            {"-", "0, -, 1, 1, 1, 0, 0, 0, 0, 0", "0, 1"},
            {"thumbsleft", "0, F5, 1, 1, 0, 0, 183, 183, 0, 0", "0, 1"},
            {"thumbsbottom", "0, F6, 1, 1, 0, 0, 184, 184, 0, 0", "0, 0"},
            {"thumbsright", "0, F7, 1, 1, 0, 0, 185, 185, 0, 0", "0, 0"},
            {"thumbstop", "0, F8, 1, 1, 0, 0, 186, 186, 0, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"thumbsswitch", "0, F12, 0, 0, 1, 1, 626, 626, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"savemode", "0, S-F2, 1, 1, 1, 1, 1697, 1697, 0, 0", "0, 1"},
            {"burnmode", "0, S-F3, 1, 1, 1, 0, 1696, 1696, 0, 0", "0, 0"},

            {"batchmode", "0, S-F4, 0, 1, 0, 0, 1766, 1766, 0, 0", "0, 0"},

            {"image", "1, -, 1, 1, 1, 1, 150, 150, 0, 0", "0, 1"},
            {"ftow", "0, F9, 1, 1, 1, 0, 156, 156, 0, 0", "0, 1"},
            {"ftoh", "0, F10, 1, 1, 1, 0, 157, 157, 0, 0", "0, 1"},
            {"best", "0, F11, 1, 1, 1, 0, 158, 158, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"zoomin", "0, ADD, 1, 0, 0, 0, 152, 152, 0, 0", "0, 1"},
            {"zoomout", "0, SUB, 1, 0, 0, 0, 155, 155, 0, 0", "0, 1"},
            {"zoom100", "0, Z, 1, 0, 0, 0, 154, 154, 0, 0", "0, 1"},
            {"zoomarea", "0, A, 1, 1, 0, 0, 151, 151, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"crop", "0, -, 0, 1, 0, 0, 165, 165, 0, 0", "0, 0"},
            {"undo", "0, -, 0, 0, 0, 0, 166, 166, 0, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 0"},
            {"magnify", "0, M, 1, 1, 0, 0, 153, 153, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"rotr", "0, R, 1, 0, 0, 0, 159, 159, 0, 0", "0, 1"},
            {"rotl", "0, L, 1, 0, 0, 0, 160, 160, 0, 0", "0, 1"},
            {"rotv", "0, -, 1, 0, 0, 0, 549, 549, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"fliph", "0, -, 1, 1, 0, 0, 161, 161, 0, 0", "0, 1"},
            {"flipv", "0, -, 1, 1, 0, 0, 162, 162, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"enhance", "0, E, 1, 0, 1, 1, 163, 163, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"invert", "0, I, 1, 1, 1, 0, 164, 164, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"imagegrayscale", "0, -, 1, 1, 1, 0, 169, 169, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},

            // enhancement submenu
            {"enhancemenu", "2, -, 0, 0, 1, 0, 1212, 1212, 0, 0", "0, 1"},
            {"enhance0", "3, -, 1, 1, 1, 0, 1205, 1205, 1, 0", "0, 1"},
            {"enhanceauto", "3, -, 1, 1, 1, 0, 1211, 1211, 1, 0", "0, 1"},

            {"enhanceautosharp", "3, -, 1, 1, 1, 0, 1209, 1209, 1, 0", "0, 0"},
            {"enhanceautosharper", "3, -, 1, 1, 1, 0, 1210, 1210, 1, 0", "0, 0"},

            {"enhance1", "3, -, 1, 1, 1, 0, 1206, 1206, 1, 0", "0, 0"},
            {"enhance2", "3, -, 1, 1, 1, 0, 1207, 1207, 1, 0", "0, 0"},
            {"enhance3", "3, -, 1, 1, 1, 0, 1208, 1208, 1, 0", "0, 0"},

            {"-", "0, -, 1, 0, 1, 1, -, -, 0, 0", "0, 1"},
            {"info", "0, S-I, 1, 0, 0, 0, 246, 246, 0, 0", "0, 1"},

            {"scrolleast", "0, LEFT, 0, 1, 1, 0, -, -, 0, 0", "0, 1"},
            {"scrollwest", "0, RIGHT, 0, 1, 1, 0, -, -, 0, 0", "0, 1"},
            {"scrollnorth", "0, DOWN, 0, 1, 1, 0, -, -, 0, 0", "0, 1"},
            {"scrollsouth", "0, UP, 0, 1, 1, 0, -, -, 0, 0", "0, 1"},

            {"1011", "1, -, 0, 0, 0, 1, -, -, 0, 0", "0, 0"},
            {"1012", "0, C-LEFT, 0, 0, 0, 0,1012,-, 0, 0", "0, 1"},
            {"1013", "0, C-RIGHT, 0, 0, 0, 0,1013,-, 0, 0", "0, 1"},
            {"1014", "0, C-UP, 0, 0, 0, 0,1014,-, 0, 0", "0, 1"},
            {"1015", "0, C-DOWN, 0, 0, 0, 0, 1015,-, 0, 0", "0, 1"},
            {"1022", "0, -, 0, 0, 0, 0, 1022,-, 0, 0", "0, 1"},
            {"1023", "0, -, 0, 0, 0, 0, 1023,-, 0, 0", "0, 1"},

            {"1016", "0, S-LEFT, 0, 0, 0, 0, 1016,-, 0, 0", "0, 1"},
            {"1017", "0, S-RIGHT,0, 0, 0, 0, 1017,-, 0, 0", "0, 1"},
            {"1018", "0, S-UP,0, 0, 0, 0,1018,-, 0, 0", "0, 1"},
            {"1019", "0, S-DOWN, 0, 0, 0, 0, 1019,-, 0, 0", "0, 1"},
            {"1020", "0, -, 0, 0, 0, 0, 1020,-, 0, 0", "0, 1"},
            {"1021", "0, -, 0, 0, 0, 0, 1021,-, 0, 0", "0, 1"},

            // adjust menu
            {"adjust", "1, -, 1, 1, 0, 1,208, 208, 0, 0", "0, 0"},

            {"increaseluminance", "0, -, 1, 0, 0, 0, 215, 215, 0, 0", "0, 0"},
            {"decreaseluminance", "0, -, 1, 0, 0, 0, 216, 216, 0, 0", "0, 0"},
            {"resetluminance", "0, -, 1, 0, 0, 0, 217, 217, 0, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},

            {"increasecontrast", "0, -, 1, 0, 0, 0, 212, 212, 0, 0", "0, 0"},
            {"decreasecontrast", "0, -, 1, 0, 0, 0, 213, 213, 0, 0", "0, 0"},
            {"resetcontrast", "0, -, 1, 0, 0, 0, 214, 214, 0, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},

            {"increasebrightness", "0, -, 1, 0, 0, 0, 209, 209, 0, 0", "0, 0"},
            {"decreasebrightness", "0, -, 1, 0, 0, 0, 210, 210, 0, 0", "0, 0"},
            {"resetbrightness", "0, -, 1, 0, 0, 0, 211, 211, 0, 0", "0, 0"},

            {"print", "1, -, 1, 1, 0, 1, 170, 170, 0, 0", "0, 1"},
            {"printpage", "0, P, 1, 0, 0, 1, 171, 171, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},
            {"printrange", "0, C-P, 1, 0, 0, 1, 174, 174, 1, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},
            {"printselected", "0, S-C-P, 1, 0, 0, 1, 175, 175, 1, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"printdocument", "0, S-P, 1, 0, 0, 1, 172, 172, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"printvisible", "0, -, 1, 0, 0, 1, 173, 173, 1, 0", "0, 1"},
            {"printtransformed", "0, -, 1, 0, 0, 1, 617, 617, 1, 0", "0, 1"},

            {"pages", "1, -, 1, 1, 0, 1, 198, 198, 0, 0", "0, 1"},
            {"pagenext", "0, PAGEDOWN, 1, 0, 0, 1, 199, 199, 0, 0", "0, 1"},
            {"pageprev", "0, PAGEUP, 1, 0, 0, 1, 200, 200, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"pagefirst", "0, HOME, 1, 0, 0, 1, 201, 201, 0, 0", "0, 1"},
            {"pagelast", "0, END, 1, 0, 0, 1, 202, 202, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"pagegoto", "0, G, 1, 0, 0, 1, 632, 632, 0, 0", "0, 1"},

            {"selection", "1, -, 1, 1, 0, 1, 203, 203, 0, 0", "0, 1"},
            {"pageselect", "0, S, 1, 1, 0, 0, 204, 204, 0, 0", "0, 1"},

            {"clearselect", "0, C-S, 1, 0, 0, 0, 205, 205, 0, 0", "0, 1"},

            {"clipboard", "1, -, 1, 1, 0, 1, 538, 538, 0, 0", "0, 1"},
            {"clipcopy", "0, C-C, 1, 0, 0, 0, 533, 533, 0, 0", "0, 1"},
            {"clipcopyarea", "0, -, 1, 0, 0, 0, 534, 534, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"clipempty", "0, -, 1, 1, 0, 1, 779, 779, 1, 0", "0, 1"},

            {"colorSep", "1, -, 1, 1, 0, 1, 206, 206, 0, 0", "1, 1"},

            {"preference", "1, -, 1, 1, 1, 1, 176, 176, 0, 0", "0, 1"},
            {"thumbslarger", "0, -, 1, 0, 0, 0, 177, 177, 0, 0", "0, 1"},
            {"thumbssmaller", "0, -, 1, 0, 0, 0, 178, 178, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"thumbsreset", "0, -, 1, 0, 0, 0, 179, 179, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"imagebackcolor", "0, -, 1, 0, 1, 0, 167, 167, 0, 0", "0, 1"},
            {"imageforecolor", "0, -, 1, 0, 1, 0, 168, 168, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"displayprog1", "0, -, 1, 1, 1, 0, 1203, 1203, 0, 0", "0, 1"},
            {"displayprog2", "0, -, 1, 1, 1, 0, 1204, 1204, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},

            {"sheetviewmode", "0, -, 1, 1, 0, 0, 1731, 1731, 0, 0", "0, 1"},
            {"gridlines", "0, -, 1, 1, 0, 0, 1730, 1730, 0, 0", "0, 1"},
            {"hiddencells", "0, -, 1, 1, 0, 0, 1780, 1780, 0, 0", "0, 1"},
            
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"pixeldepthpref", "2, -, 1, 0, 1, 0,804, 804, 0, 0", "0, 1"},
            {"depth1", "3, -, 1, 1, 1, 0, 787, 787, 0, 0", "0, 1"},
            {"depth8", "3, -, 1, 1, 1, 0, 788, 788, 0, 0", "0, 1"},
            {"depth24", "3, -, 1, 1, 1, 0, 789, 789, 0, 0", "0, 1"},
            {"resolutionpref", "2, -, 1, 0, 1, 0, 805, 805, 0, 0", "0, 1"},
            {"res50", "3, -, 1, 1, 1, 0, 791, 791, 0, 0", "0, 1"},
            {"res100", "3, -, 1, 1, 1, 0, 792, 792, 0, 0", "0, 1"},
            {"res200", "3, -, 1, 1, 1, 0, 793, 793, 0, 0", "0, 1"},
            {"res300", "3, -, 1, 1, 1, 0, 794, 794, 0, 0", "0, 1"},
            {"res400", "3, -, 1, 1, 1, 0, 795, 795, 0, 0", "0, 1"},
            {"res500", "3, -, 1, 1, 1, 0, 796, 796, 0, 0", "0, 1"},
            {"res600", "3, -, 1, 1, 1, 0, 797, 797, 0, 0", "0, 1"},
            {"res700", "3, -, 1, 1, 1, 0, 798, 798, 0, 0", "0, 1"},
            {"res800", "3, -, 1, 1, 1, 0, 799, 799, 0, 0", "0, 1"},
            {"res900", "3, -, 1, 1, 1, 0, 800, 800, 0, 0", "0, 1"},
            {"res1000", "3, -, 1, 1, 1, 0, 801, 801, 0, 0", "0, 1"},
            {"res1100", "3, -, 1, 1, 1, 0, 802, 802, 0, 0", "0, 1"},
            {"res1200", "3, -, 1, 1, 1, 0, 803, 803, 0, 0", "0, 1"},

            {"-", "3, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"resautolimit", "3, -, 1, 1, 1, 0, 814, 814, 0, 0", "0, 1"},

            {"oiresolutionpref", "2, -, 1, 0, 1, 0, 1156, 1156, 0, 0", "0, 1"},
            {"oires50", "3, -, 1, 1, 1, 0, 791, 791, 0, 0", "0, 1"},
            {"oires100", "3, -, 1, 1, 1, 0, 792, 792, 0, 0", "0, 1"},
            {"oires200", "3, -, 1, 1, 1, 0, 793, 793, 0, 0", "0, 1"},
            {"oires300", "3, -, 1, 1, 1, 0, 794, 794, 0, 0", "0, 1"},
            {"oires400", "3, -, 1, 1, 1, 0, 795, 795, 0, 0", "0, 1"},
            {"oires500", "3, -, 1, 1, 1, 0, 796, 796, 0, 0", "0, 1"},
            {"oires600", "3, -, 1, 1, 1, 0, 797, 797, 0, 0", "0, 1"},
            {"oires700", "3, -, 1, 1, 1, 0, 798, 798, 0, 0", "0, 1"},
            {"oires800", "3, -, 1, 1, 1, 0, 799, 799, 0, 0", "0, 1"},
            {"oires900", "3, -, 1, 1, 1, 0, 800, 800, 0, 0", "0, 1"},
            {"oires1000", "3, -, 1, 1, 1, 0, 801, 801, 0, 0", "0, 1"},
            {"oires1100", "3, -, 1, 1, 1, 0, 802, 802, 0, 0", "0, 1"},
            {"oires1200", "3, -, 1, 1, 1, 0, 803, 803, 0, 0", "0, 1"},
            {"-", "3, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"oiresautolimit", "3, -, 1, 1, 1, 0, 814, 814, 0, 0", "0, 1"},
            
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"printmono", "0, -, 1, 1, 1, 0, 634, 634, 0, 0", "0, 0"},
            {"printcolor", "0, -, 1, 1, 1, 0, 635, 635, 0, 0", "0, 0"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"printoriginalsize", "0, -, 1, 1, 0, 1, 683, 683, 1, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"printstickynotes", "0, -, 1, 1, 1, 1, 1087, 1087, 1, 0", "0, 1"},
            {"printstickynotestext", "0, -, 1, 1, 1, 1, 1088, 1088, 1, 0", "0, 1"},

            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"quickstart", "0, -, 1, 1, 1, 0, 1105, 1105, 1, 0", "0, 1"},

            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"acmcache", "1, -, 1, 1, 1, 1, 731, 731, 0, 0", "0, 1"},
            {"acmshow", "0, -, 1, 0, 1, 1, 732, 732, 0, 0", "0, 1"},
            {"acmcleardoc", "0, -, 1, 0, 1, 1, 733, 733, 0, 0", "0, 1"},
            {"acmclearres", "0, -, 1, 0, 1, 1, 734, 734, 0, 0", "0, 1"},
            {"acmclearmod", "0, -, 1, 0, 1, 1, 735, 735, 0, 0", "0, 1"},
            {"acmclearall", "0, -, 1, 0, 1, 1, 736, 736, 0, 0", "0, 1"},

            {"help", "1, -, 1, 1, 1, 1, 550, 550, 0, 0", "0, 1"},
            {"helpurl", "0, F1, 1, 0, 1, 1, 551, 551, 0, 0", "0, 1"},
            {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
            {"about", "0, F1, 1, 0, 1, 1, 552, 552, 0, 0", "0, 1"},
    };

    /**
     * Table for menu type 1. Its rows repeat the print entries of the main table with "-" in the
     * hot key column, which makes no difference because that column is never parsed.
     */
    private static String[][] printMenuData = {
           {"printpage", "0, -, 1, 0, 0, 1, 171, 171, 1, 0", "0, 1"},
           {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},
           {"printrange", "0, -, 1, 0, 0, 1, 174, 174, 1, 0", "0, 0"},
           {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 0"},
           {"printselected", "0, -, 1, 0, 0, 1, 175, 175, 1, 0", "0, 0"},

           {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
           {"printdocument", "0, -, 1, 0, 0, 1, 172, 172, 1, 0", "0, 1"},
           {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
           {"printvisible", "0, -, 1, 0, 0, 1, 173, 173, 1, 0", "0, 1"},
           {"printtransformed", "0, -, 1, 0, 0, 1, 617, 617, 1, 0", "0, 1"},
    };

    /**
     * Table for menu type 2. Unlike the depth rows of the main table, these are at level 0 and
     * require file access, and only depth1 is marked for mode 1.
     */
    private static String[][] depthMenuData = {
        {"depth1", "0, -, 1, 1, 1, 0, 787, 787, 1, 0", "0, 1"},
        {"depth8", "0, -, 1, 1, 1, 0, 788, 788, 1, 0", "0, 0"},
        {"depth24", "0, -, 1, 1, 1, 0, 789, 789, 1, 0", "0, 0"},
    };

    /**
     * Table for menu type 3: two items that both require file access and are enabled by default.
     */
    private static String[][] deleteMenuData = {
        {"anndeletepage", "0, -, 1, 0, 1, 0, 1377, 1377, 1, 0", "0, 1"},
        {"anndeletedocument", "0, -, 1, 0, 1, 0, 1378, 1378, 1, 0", "0, 1"},
    };

    /**
     * Table for menu type 4. The resolution entries reuse the text values of the res entries in
     * the main table but under their own popres ids, so key lookups by id treat them separately.
     */
    private static String[][] popResMenuData = {
        {"popres50", "0, -, 1, 1, 1, 0, 791, 791, 1, 0", "0, 1"},
        {"popres100", "0, -, 1, 1, 1, 0, 792, 792, 1, 0", "0, 0"},
        {"popres200", "0, -, 1, 1, 1, 0, 793, 793, 1, 0", "0, 0"},
        {"popres300", "0, -, 1, 1, 1, 0, 794, 794, 1, 0", "0, 0"},
        {"popres400", "0, -, 1, 1, 1, 0, 795, 795, 1, 0", "0, 0"},
        {"popres500", "0, -, 1, 1, 1, 0, 796, 796, 1, 0", "0, 0"},
        {"popres600", "0, -, 1, 1, 1, 0, 797, 797, 1, 0", "0, 0"},
        {"popres700", "0, -, 1, 1, 1, 0, 798, 798, 1, 0", "0, 0"},
        {"popres800", "0, -, 1, 1, 1, 0, 799, 799, 1, 0", "0, 0"},
        {"popres900", "0, -, 1, 1, 1, 0, 800, 800, 1, 0", "0, 0"},
        {"popres1000", "0, -, 1, 1, 1, 0, 801, 801, 1, 0", "0, 0"},
        {"popres1100", "0, -, 1, 1, 1, 0, 802, 802, 1, 0", "0, 0"},
        {"popres1200", "0, -, 1, 1, 1, 0, 803, 803, 1, 0", "0, 0"},

        {"-", "0, -, 1, 0, 1, 1, 0, 0, 0, 0", "0, 1"},
        {"popresautolimit", "0, -, 1, 1, 1, 0, 814, 814, 0, 0", "0, 1"},
    };

    /**
     * Table for menu type 6: the full enhancement list, in the same order as the main table's
     * enhancement submenu but at level 0.
     */
    private static String[][] enhanceMenuData = {
        {"enhance0", "0, -, 1, 1, 1, 0, 1205, 1205, 1, 0", "0, 1"},
        {"enhanceauto", "0, -, 1, 1, 1, 0, 1211, 1211, 1, 0", "0, 1"},
        {"enhanceautosharp", "0, -, 1, 1, 1, 0, 1209, 1209, 1, 0", "0, 0"},
        {"enhanceautosharper", "0, -, 1, 1, 1, 0, 1210, 1210, 1, 0", "0, 0"},
        {"enhance1", "0, -, 1, 1, 1, 0, 1206, 1206, 1, 0", "0, 0"},
        {"enhance2", "0, -, 1, 1, 1, 0, 1207, 1207, 1, 0", "0, 0"},
        {"enhance3", "0, -, 1, 1, 1, 0, 1208, 1208, 1, 0", "0, 0"},
    };

    /**
     * Table for menu type 5: the type 6 table without the two autosharp rows.
     */
    private static String[][] enhanceShortData = {
          {"enhance0", "0, -, 1, 1, 1, 0, 1205, 1205, 1, 0", "0, 1"},
          {"enhanceauto", "0, -, 1, 1, 1, 0, 1211, 1211, 1, 0", "0, 1"},
          {"enhance1", "0, -, 1, 1, 1, 0, 1206, 1206, 1, 0", "0, 0"},
          {"enhance2", "0, -, 1, 1, 1, 0, 1207, 1207, 1, 0", "0, 0"},
          {"enhance3", "0, -, 1, 1, 1, 0, 1208, 1208, 1, 0", "0, 0"},
    };

    /**
     * Table for menu type 7; every row is a toggle that is enabled by default and requires file
     * access.
     */
    private static String[][] linkMenuData = {
          {"linkpage", "0, -, 1, 1, 1, 0, 1247, 1247, 1, 0", "0, 1"},
          {"linkviewmode", "0, -, 1, 1, 1, 0, 1252, 1252, 1, 0", "0, 1"},
          {"linkzoom", "0, -, 1, 1, 1, 0, 1248, 1248, 1, 0", "0, 0"},
          {"linkscroll", "0, -, 1, 1, 1, 0, 1253, 1253, 1, 0", "0, 0"},
          {"linkmagnifier", "0, -, 1, 1, 1, 0, 1246, 1246, 1, 0", "0, 0"},
          {"linkinvert", "0, -, 1, 1, 1, 0, 1249, 1249, 1, 0", "0, 0"},
          {"linkflip", "0, -, 1, 1, 1, 0, 1250, 1250, 1, 0", "0, 0"},
          {"linkrotate", "0, -, 1, 1, 1, 0, 1251, 1251, 1, 0", "0, 0"},
          {"linkshowannotations", "0, -, 1, 1, 1, 0, 1294, 1294, 1, 0", "0, 0"},
          {"linkshowburnonlyannotations", "0, -, 1, 1, 1, 0, 1711, 1711, 1, 0", "0, 0"},
    };

    // search options menu
    private static String[][] searchMenuData = {
          {"casesensitive", "0, -, 1, 1, 1, 0, 1341, 1341, 1, 0", "0, 0"},
          {"wholeword", "0, -, 1, 1, 1, 0, 1342, 1342, 1, 0", "0, 0"},
          {"multiple", "0, -, 1, 1, 1, 0, 1816, 1816, 1, 0", "0, 0"},
    };


    /**
     * returns specific submenu by menu ID
     * @param menuType submenu ID
     */
    public final ToolbarItem[] getMenuItems(final int menuType) {

        // Each call parses its table again and returns a new array, so changes made to returned
        // items do not carry into later calls.
        switch (menuType) {
        // Codes 5 and 6 map to the short and full enhancement tables respectively, so the order of
        // the tables in the class does not follow the codes.
        case 0: return buildMenuItems(mainMenuData);
        case 1: return buildMenuItems(printMenuData);
        case 2: return buildMenuItems(depthMenuData);
        case 3: return buildMenuItems(deleteMenuData);
        case 4: return buildMenuItems(popResMenuData);
        case 5: return buildMenuItems(enhanceShortData);
        case 6: return buildMenuItems(enhanceMenuData);
        case 7: return buildMenuItems(linkMenuData);
        case 8: return buildMenuItems(searchMenuData);

        // Both stamp codes share one builder, which picks the stamp set and id prefix from the
        // code; this factory itself is passed as the picker source.
        case 9:   // redaction stamps
        case 10:  // annotation stamps
            return buildCustomItems(this, menuType);
        }
        // Any menu type outside 0 to 10 yields null rather than an empty array, so callers must
        // check the result.
        return null;
    }

    /**
     * constructs toolbar items from arrays
     */
    private final ToolbarItem[] buildMenuItems(final String[][] menuData) {

        // vkeys and mnemonics are reused across rows and overwritten for each one.
        Hashtable keyMapTable = null;
        Hashtable invertedKeyMap = null;
        Vector vkeys = null;
        String mnemonics;

        StringTokenizer stToken;

        // One item per row, separators included, so item indices line up with table rows.
        int numbToks = menuData.length;
        ToolbarItem[] itemList = new ToolbarItem[numbToks];
        int ii;
        int hotKeyLen;

        // The inverted table is rebuilt on every call, so findKeys may reorder its vectors without
        // affecting any other call.
        KeyBindings keyBinder = new KeyBindings();
        keyMapTable = keyBinder.getKeyMap();    // get standard keymap table
        invertedKeyMap = keyMap.invertTable(keyMapTable);   // inverted so that the menu id is the index

        // build menu or button objects from table data
        for (ii = 0; ii < numbToks; ii++) {

            try {
                itemList[ii] = new ToolbarItem();

                itemList[ii].id = menuData[ii][0].toLowerCase(Locale.ENGLISH);

                // The three prefix checks are independent, so one id could set more than one flag;
                // in the shown tables, only separators start with "-".
                if (itemList[ii].id.startsWith("springy")) {
                    itemList[ii].springy = true;
                }
                
                if (itemList[ii].id.startsWith("custom")) {
                    itemList[ii].custom = true;
                }
                
                // Separator rows still go through the full column parsing below, so they get texts
                // and mode flags like any other item.
                if (itemList[ii].id.startsWith("-")) {
                    itemList[ii].separator = true;
                }
                
                // Tokens keep the spaces around them, such as " 1". parseIntOrDefault trims
                // numeric columns, and text columns go through GeneralUtil.trim.
                stToken = new StringTokenizer(menuData[ii][1], ",");   // variables separated by commas

                // A row with an empty attribute column skips all attribute parsing, leaving the
                // item's flags, texts and keys at their ToolbarItem defaults. A row with fewer
                // than ten values throws NoSuchElementException when a missing token is read, and
                // the catch below logs it.
                if ((stToken != null) && (stToken.countTokens() > 0)) {
                    // The first value (0 to 3 in the main table) is stored as resourceId; a
                    // non-numeric value gives 1.
                    itemList[ii].resourceId = parseIntOrDefault(stToken.nextToken(), 1);

                    stToken.nextToken();  // hot key column is skipped; keys come from the key map

                    // findKeys returns null when the id has no binding, and then hotKey, modifiers
                    // and strHotKey stay unset. Otherwise it may reorder the vector so the
                    // shortest key string comes first.
                    vkeys = keyMap.findKeys(invertedKeyMap, itemList[ii].id);    // each may have several keys assigned

                    if (vkeys != null) {
                        // Both arrays are sized from the same vector and filled index by index, so
                        // hotKey[k] and modifiers[k] describe the k-th key string. New int arrays
                        // start at zero, which parseKeyCodes relies on when it ORs in modifier
                        // bits.
                        itemList[ii].hotKey = new int[vkeys.size()];       // chars
                        itemList[ii].modifiers = new int[vkeys.size()];       // bits

                        keyMap.parseKeyCodes(vkeys, itemList[ii].hotKey, itemList[ii].modifiers);   // convert to codes

                        // findKeys moved the shortest string to index 0 before parsing, so this
                        // text matches hotKey[0] and modifiers[0]. For example, of "S-C-P" and
                        // "P", the display text is "P".
                        itemList[ii].strHotKey = (String) vkeys.get(0); // shortest key, for display
                    }

                    // now parse remaining items

                    itemList[ii].setVisible((parseIntOrDefault(stToken.nextToken(), 0) != 0));

                    // Columns are read strictly in this order: toggle, default state, init state,
                    // two texts, file access, separate enable. Any value other than zero counts as
                    // true.
                    itemList[ii].toggle = (parseIntOrDefault(stToken.nextToken(), 0) != 0);
                    itemList[ii].defaultState = (parseIntOrDefault(stToken.nextToken(), 0) != 0);
                    // An item starts enabled only when its default state is set; for example, the
                    // close row has default state 0 and so starts disabled.
                    itemList[ii].menuEnabled = itemList[ii].defaultState;
                    // Init state is kept as the parsed number rather than as a flag, with 0 for a
                    // non-numeric value.
                    itemList[ii].initState = parseIntOrDefault(stToken.nextToken(), 0);

                    // The text column holds either "-" or a value such as "188". Such a value is
                    // stored as text as it stands; it is not parsed as a number.
                    mnemonics = GeneralUtil.trim(stToken.nextToken());  // display name

                    // For the scrolleast row the text is "-", so its menu text becomes
                    // "scrolleast".
                    if (mnemonics.equals("-")) {
                        itemList[ii].menuText = itemList[ii].id;
                    } else {
                        itemList[ii].menuText = mnemonics;
                    }

                    // Alternate text follows the same rule. The 1012 row has text "1012" and
                    // alternate "-", so both end up as "1012".
                    mnemonics = GeneralUtil.trim(stToken.nextToken());
                    if (mnemonics.equals("-") ) {
                        itemList[ii].altText = itemList[ii].id;
                    } else {
                        itemList[ii].altText = mnemonics;
                    }

                    itemList[ii].requiresFileAccess = (parseIntOrDefault(stToken.nextToken(), 0) != 0);
                    itemList[ii].separateEnable = (parseIntOrDefault(stToken.nextToken(), 0) != 0);
                }

                // operation modes in which the item is available
                stToken = new StringTokenizer(menuData[ii][2], ",");

                // Every token sets one slot of operModes, and slots not named keep their prior
                // value. A non-numeric token marks slot 0. An index beyond the array throws, and
                // the item is then kept with only the modes set so far.
                if (stToken != null) {
                    hotKeyLen = stToken.countTokens();

                    while (hotKeyLen > 0) {

                        // Duplicate indices, as in "0, 0", set the same slot twice with no other
                        // effect.
                        itemList[ii].operModes[parseIntOrDefault(stToken.nextToken(), 0)] = true;
                        hotKeyLen--;

                    }

                }

            } catch (Exception ee) {
                // A failing row is logged and the loop moves on. The item already stored for that
                // row stays in the array with whatever fields were set before the failure.
                jiLogManager.handleException(this.loggerName, ee);
            }

        }

        // The array length equals the table length; separators are told apart by their separator
        // flag, not by missing entries.
        return itemList;
    }

    /**
     * builds toolbar items for the custom stamps of the given menu,
     * followed by the signature picker if there is one
     */
    public ToolbarItem[] buildCustomItems(final MenuFactory tbmenusource, final int pseudoMenu) {
        // ii first counts the extra picker slot (0 or 1) and is then reused as the stamp index.
        int ii = 0;
        ToolbarItem[] items;
        // loc is only read after it has been set to the stamp count, so its starting value has no
        // effect.
        int loc = 2;

        // the signature picker takes one extra slot
        AnnotationStampMenu.Stamp pickerItem = tbmenusource.getPickerItem();

        // tbmenusource.getPickerItem reads the annotation set's default stamp. As a result, the
        // picker is also added to the redaction menu whenever the annotation set has one.
        if (pickerItem != null) {
            ii = 1;
        }

        // The stamps come from this factory's own set, while the picker comes from tbmenusource;
        // getMenuItems passes this for both. A type other than 9 or 10 throws
        // IllegalArgumentException here, before any array is built.
        Vector menuitems = selectMenuSet(pseudoMenu).getStamps();
        String baseID = getMenuSetName(pseudoMenu);

        // With three stamps and a picker, the array has four slots: stamps at 0 to 2 and the
        // picker at 3.
        items = new ToolbarItem[menuitems.size() + ii];

        for (ii = 0; ii < menuitems.size(); ii++) {

            final AnnotationStampMenu.Stamp item = (AnnotationStampMenu.Stamp) menuitems.elementAt(ii);

            // The id suffix is the stamp's menu text plus its index, so two stamps with the same
            // text still get distinct ids. With menu text "Approved" at index 2 in the annotation
            // set, the id becomes "annotcustomapproved2".
            items[ii] = createMenuItem(item.menuText + ii, item.stampName, item.menuText, item.content,
                    item.borderColor, item.fillColor, item.font, item.fontSize, item.rotation,
                    item.modifyPassword, item.securityPassword, item.textPassword, item.properties,
                    baseID, true);
        } // end for each custom item

        if (pickerItem != null) {   // stamp picker goes after the stamps

            // The picker always takes the last slot, right after the stamps.
            loc = menuitems.size();
            // namereq is false, so the picker's id is exactly "signaturepicker", with no text or
            // index appended.
            items[loc] = createMenuItem(pickerItem.menuText, pickerItem.stampName, pickerItem.menuText,
                    pickerItem.content, pickerItem.borderColor, pickerItem.fillColor, pickerItem.font,
                    pickerItem.fontSize, pickerItem.rotation, pickerItem.modifyPassword,
                    pickerItem.securityPassword, pickerItem.textPassword, pickerItem.properties,
                    "signaturepicker", false);

        }
        // With no stamps and no picker, an empty array is returned rather than null.
        return items;
    }

    /**
     * Copies one stamp's settings into a new ToolbarItem and fixes the table-driven flags for an
     * always-visible, enabled, non-toggle custom item available in modes 0 and 1. font is
     * dereferenced to call copy, so it must not be null; properties may be null, in which case
     * annDefaults is left unset.
     */
    private final ToolbarItem createMenuItem(final String name, final String Name, final String label,
            final String onScreenContent,
            final Color borderCol, final Color fillCol, final FontSpec font, final int fontSize,
            final int fontRotation, final String modPW, final String secPW, final String textPW,
            final AnnotationSettings properties, final String baseID, final boolean namereq) {

        final ToolbarItem item = new ToolbarItem();

        // The id is baseID lowercased, with name appended only when namereq is set and name is
        // non-null; both parts use the ENGLISH locale.
        item.id = baseID;

        if (item.id != null) {
            item.id = item.id.toLowerCase(Locale.ENGLISH);
        }

        if ((name != null) && namereq) {
            item.id = item.id + name.toLowerCase(Locale.ENGLISH);
        }

        // menuId holds the stamp name and customText the on-screen content; that content is also
        // used as the alternate text below.
        item.menuId = Name;
        item.customText = onScreenContent;

        item.menuText = GeneralUtil.trim(label);
        item.color = borderCol;
        item.fillColor = fillCol;
        item.fontType = font.copy();
        item.fontSize = fontSize;
        item.fontRotation = fontRotation;
        item.altText = onScreenContent;

        item.pwMod = modPW;
        item.pwSec = secPW;
        item.pwText = textPW;

        if (properties != null) {
            item.annDefaults = properties.copy();
        }

        item.pwText = textPW;

        item.springy = false;
        item.custom = true;
        item.separator = false;

        // A resourceId of 0 is the same value that level-0 table rows get.
        item.resourceId = 0;

        item.setVisible(true);

        item.toggle = false;
        item.defaultState = true;
        item.menuEnabled = true;

        // initState is fixed at 1 and separateEnable at true for every custom item, while table
        // rows take both values from their columns.
        item.initState = 1;
        item.requiresFileAccess = false;
        item.separateEnable = true;
        // Only modes 0 and 1 are set; any other slots keep their defaults.
        item.operModes[0] = true;
        item.operModes[1] = true;

        return item;
    }

    public void reset() {

    }

    /**
     * Returns the default for null or for text that does not parse after trimming; for example, "
     * 190" gives 190 while " O" gives the default. Any Throwable from parsing is caught, its stack
     * trace printed and the default returned, so a bad column never stops the row.
     */
    private int parseIntOrDefault(final String value, final int defaultValue) {
        try {
            return (value == null) ? defaultValue : Integer.parseInt(value.trim());
        } catch (final Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Maps the menu codes used by getMenuItems to a stamp set: 9 for redaction, 10 for annotation.
     * Every other value throws IllegalArgumentException, which the public stamp methods below pass
     * on to their callers.
     */
    private AnnotationStampMenu selectMenuSet(final int pseudoMenu) {
        if (pseudoMenu == 9) {
            return redactMenus;
        } else if (pseudoMenu == 10) {
            return annotMenus;
        } else {
            throw new IllegalArgumentException("Invalid menu type");
        }
    }

    /**
     * Gives the id prefix for each custom menu, accepting and rejecting the same codes as
     * selectMenuSet.
     */
    private String getMenuSetName(final int pseudoMenu) {
        if (pseudoMenu == 9) {
            return "annotredactcustom";
        } else if (pseudoMenu == 10) {
            return "annotcustom";
        } else {
            throw new IllegalArgumentException("Invalid menu type");
        }
    }

    /**
     * Forwards menu and idx to setStampText of the chosen set and returns its result.
     */
    public final boolean hasItem(final String menu,final int idx,final int pseudoMenu) {
        return selectMenuSet(pseudoMenu).setStampText(menu,idx);
    }

    /**
     * Adds the viewer's current stamp settings to the annotation set only, never to the redaction
     * set; the new stamp appears the next time type 10 items are built.
     */
    public final void addAnnotation(final DocumentViewer vuTip) {
        annotMenus.addStamp(vuTip.getStampSettings());
    }

    /**
     * Returns the stamp vector as getStamps gives it; buildCustomItems iterates the same vector.
     */
    public Vector getItems(final int pseudoMenu) {
        return selectMenuSet(pseudoMenu).getStamps();
    }

    /**
     * Always reads the annotation set, whichever custom menu is being built; a null result means
     * there is no picker slot.
     */
    public AnnotationStampMenu.Stamp getPickerItem() {
        return annotMenus.getDefaultStamp();
    }

    /**
     * Forwards to addSignatureStamp of the chosen set and returns its int result unchanged.
     */
    public int addItem(final String Name, final String text,
            final AnnotationSettings properties, final Object content,
            final int pseudoMenu) {
        return selectMenuSet(pseudoMenu).addSignatureStamp(Name, text, properties, content);
    }

    /**
     * Forwards idx to removeStamp of the chosen set and returns its result.
     */
    public boolean isEnabled(final int idx,final int pseudoMenu) {
        return selectMenuSet(pseudoMenu).removeStamp(idx);
    }

    /**
     * Empties only the chosen set; the other set and the key map are untouched.
     */
    public void clearItems(final int pseudoMenu) {
        selectMenuSet(pseudoMenu).clearStamps();
    }

    /**
     * Forwards the title, index and settings to insertStamp of the chosen set and returns its
     * result.
     */
    public boolean updateItem(final String menuTitle, final int idx, final AnnotationSettings properties, final int pseudoMenu) {
        return selectMenuSet(pseudoMenu).insertStamp(menuTitle,idx,properties);
    }

    /**
     * set all of it at once, with references to each other where needed
     */
    public void setItems(final String[] menus,final String[] content,
                            final String scribble,final String blank,final String altRF,final boolean redact) {
        // The redact flag picks the set, and all five values go to importStamps unchanged; the
        // other set is left as it was.
        if (redact) {
            redactMenus.importStamps(menus, content, scribble, blank, altRF);
        } else {
            annotMenus.importStamps(menus, content, scribble, blank, altRF);
        }
    }

    // converts hot key strings into key codes and modifier bits
    public class KeyMap {
        /**
         * Shared between matchesKey, which sets it, and parseKeyCodes, which reads it right after
         * a successful match to cut the matched name off the input. It is only meaningful straight
         * after a call that returned true.
         */
        private int matchLength;  // length of the last matched key, used to skip past it

        public KeyMap() {
            matchLength = 1;
        }

        /**
         * Requires the whole remaining input to equal the key name, not just to start with it. So
         * "F10" never matches "F1", and the order of the name checks does not matter. matchLength
         * is reset to 1 and then set to the target's length even when there is no match.
         */
        private final boolean matchesKey(final String parseString, final String targetKey) {

            boolean answer = false;

            matchLength = 1;

            if ((parseString != null) && (targetKey != null)) {
                answer = parseString.equals(targetKey);
                matchLength = targetKey.length();
            }

            return answer;
        }

        /**
        * inverts map: each value becomes a key pointing to the vector of its original keys
        */
        public Hashtable invertTable(final Hashtable inputTable) {

            // Each value of the input map becomes a key here, and every input key that had that
            // value is collected into its vector. buildMenuItems then looks up menu ids in the
            // result and parses the collected entries as key strings, so the input maps key
            // strings to menu ids.
            final Hashtable outputTable = new Hashtable();

            Vector vector;

            final Enumeration labels = inputTable.keys();
            String keylabel;
            String hotKey;

            while (labels.hasMoreElements()) {

                keylabel = (String) labels.nextElement();
                hotKey = (String) inputTable.get(keylabel);

                // A second input key with the same value joins the existing vector instead of
                // replacing it, which is how one id gets several keys.
                vector = (Vector) outputTable.get(hotKey);

                if (vector == null) {   // if not already present

                    vector = new Vector();

                    outputTable.put(hotKey, vector);
                }

                // Order within a vector follows the Hashtable's enumeration order, which is not
                // defined; only findKeys's shortest-first move gives a fixed first element.
                vector.add(keylabel);

            }

            return outputTable;
        }

        /**
        * finds hotkeys for given keylabel
        * returns vector with the hotkeys
        * or null if none found
        * puts shortest key on top
        * this relies on the inverted hash map so that menu ids are the index
        */
        public Vector findKeys(final Hashtable iKeyMap, final String keyName) {
            // The vector returned is the one stored in the map, so the reordering below also
            // changes the map's contents.
            Vector maplist = null;
            int minindex;
            String minval;
            Object hold;

            if (iKeyMap != null) {

                maplist = (Vector) iKeyMap.get(keyName);    // each menu id points to multiple keys

                if ((maplist != null) && (maplist.size() > 0)) {

                    if (maplist.size() > 1) {   // put shortest key first

                        minindex = -1;
                        minval = null;

                        // A linear scan with a strict comparison keeps the earliest of equally
                        // short strings. For ["C-F", "S-P", "G"], the minimum is "G" at index 2.
                        for (int ii = 0; ii < maplist.size(); ii++) {

                            if ((minval==null) || (((String) maplist.get(ii)).length() < minval.length())) {
                                minindex = ii;
                                minval = (String) maplist.get(ii);
                            }

                        }

                        // Index 0 needs no move. Otherwise the entry is removed and reinserted at
                        // the front, giving ["G", "C-F", "S-P"] in that example.
                        if (minindex > 0) {
                            hold = maplist.remove(minindex);
                            maplist.insertElementAt(hold, 0);
                        }

                    }

                } else {
                    // An empty vector is reported as null, the same as an id with no keys.
                    maplist = null;
                }

            }

            return maplist;
        }

        /**
         * converts strings in vector into integer hotkeys and modifier bits (in the two provided integer arrays)
         */
        public final void parseKeyCodes(final Vector keys, final int[] keyCode,final int[] modBits) {

            // keyCode and modBits must have at least as many slots as there are keys;
            // buildMenuItems sizes them equal. Each string is handled on its own and writes only
            // its own slot.
            for (int ii = 0; ii < keys.size(); ii++) {

                boolean loop = true;
                int value = 0;
                // A null after trimming skips the slot, leaving both of its values at zero.
                String input = GeneralUtil.trim((String) keys.get(ii));

                if (input != null) {
                    // Uppercasing lets lowercase strings such as "c-f" match the uppercase names
                    // below.
                    input = input.toUpperCase();

                    try {

                        // Worked example for "S-C-P": the first pass adds SHIFT_MASK and leaves
                        // "C-P". The second adds CTRL_MASK and leaves "P". The third matches P,
                        // stores VK_P and leaves an empty string. The fourth matches nothing and
                        // breaks.
                        while (loop) {
                            
                            // A string that is or becomes "-" stops parsing, so an unassigned key
                            // keeps code 0 plus any modifiers seen before it.
                            if (input.startsWith("-")) {    // not yet assigned
                                break;
                            } else if (input.startsWith("S-")) {    // shift
                                modBits[ii] |= InputEvent.SHIFT_MASK;
                                input = input.substring(2);
                                continue;
                            } else if (input.startsWith("C-")) {    // control
                                modBits[ii] |= InputEvent.CTRL_MASK;
                                input = input.substring(2);
                                continue;

                            } else if (matchesKey(input, "ADD")) {
                                value = KeyEvent.VK_ADD;
                            } else if (matchesKey(input, "SUB")) {
                                value = KeyEvent.VK_SUBTRACT;
                            } else if (matchesKey(input, "EQUALS")) {
                                value = KeyEvent.VK_EQUALS;
                            } else if (matchesKey(input, "DASH")) {
                                value = KeyEvent.VK_MINUS;
                            } else if (matchesKey(input, "PAGEUP")) {
                                value = KeyEvent.VK_PAGE_UP;
                            } else if (matchesKey(input, "PAGEDOWN")) {
                                value = KeyEvent.VK_PAGE_DOWN;
                            } else if (matchesKey(input, "HOME")) {
                                value = KeyEvent.VK_HOME;
                            } else if (matchesKey(input, "END")) {
                                value = KeyEvent.VK_END;
                            } else if (matchesKey(input, "LEFT")) {
                                value = KeyEvent.VK_LEFT;
                            } else if (matchesKey(input, "RIGHT")) {
                                value = KeyEvent.VK_RIGHT;
                            } else if (matchesKey(input, "UP")) {
                                value = KeyEvent.VK_UP;
                            } else if (matchesKey(input, "DOWN")) {
                                value = KeyEvent.VK_DOWN;
                            } else if (matchesKey(input, "ESCAPE")) {
                                value = KeyEvent.VK_ESCAPE;

                            } else if (matchesKey(input, "F2")) {
                                value = KeyEvent.VK_F2;
                            } else if (matchesKey(input, "F3")) {
                                value = KeyEvent.VK_F3;
                            } else if (matchesKey(input, "F4")) {
                                value = KeyEvent.VK_F4;
                            } else if (matchesKey(input, "F5")) {
                                value = KeyEvent.VK_F5;
                            } else if (matchesKey(input, "F6")) {
                                value = KeyEvent.VK_F6;
                            } else if (matchesKey(input, "F7")) {
                                value = KeyEvent.VK_F7;
                            } else if (matchesKey(input, "F8")) {
                                value = KeyEvent.VK_F8;
                            } else if (matchesKey(input, "F9")) {
                                value = KeyEvent.VK_F9;
                            } else if (matchesKey(input, "F10")) {
                                value = KeyEvent.VK_F10;
                            } else if (matchesKey(input, "F11")) {
                                value = KeyEvent.VK_F11;
                            } else if (matchesKey(input, "F12")) {
                                value = KeyEvent.VK_F12;

                            } else if (matchesKey(input, "A")) {
                                value = KeyEvent.VK_A;
                            } else if (matchesKey(input, "B")) {
                                value = KeyEvent.VK_B;
                            } else if (matchesKey(input, "C")) {
                                value = KeyEvent.VK_C;
                            } else if (matchesKey(input, "D")) {
                                value = KeyEvent.VK_D;
                            } else if (matchesKey(input, "E")) {
                                value = KeyEvent.VK_E;
                            } else if (matchesKey(input, "F")) {
                                value = KeyEvent.VK_F;
                            } else if (matchesKey(input, "G")) {
                                value = KeyEvent.VK_G;
                            } else if (matchesKey(input, "H")) {
                                value = KeyEvent.VK_H;
                            } else if (matchesKey(input, "I")) {
                                value = KeyEvent.VK_I;
                            } else if (matchesKey(input, "J")) {
                                value = KeyEvent.VK_J;
                            } else if (matchesKey(input, "K")) {
                                value = KeyEvent.VK_K;
                            } else if (matchesKey(input, "L")) {
                                value = KeyEvent.VK_L;
                            } else if (matchesKey(input, "M")) {
                                value = KeyEvent.VK_M;
                            } else if (matchesKey(input, "N")) {
                                value = KeyEvent.VK_N;
                            } else if (matchesKey(input, "O")) {
                                value = KeyEvent.VK_O;
                            } else if (matchesKey(input, "P")) {
                                value = KeyEvent.VK_P;
                            } else if (matchesKey(input, "Q")) {
                                value = KeyEvent.VK_Q;
                            } else if (matchesKey(input, "R")) {
                                value = KeyEvent.VK_R;
                            } else if (matchesKey(input, "S")) {
                                value = KeyEvent.VK_S;
                            } else if (matchesKey(input, "T")) {
                                value = KeyEvent.VK_T;
                            } else if (matchesKey(input, "U")) {
                                value = KeyEvent.VK_U;
                            } else if (matchesKey(input, "V")) {
                                value = KeyEvent.VK_V;
                            } else if (matchesKey(input, "W")) {
                                value = KeyEvent.VK_W;
                            } else if (matchesKey(input, "X")) {
                                value = KeyEvent.VK_X;
                            } else if (matchesKey(input, "Y")) {
                                value = KeyEvent.VK_Y;
                            } else if (matchesKey(input, "Z")) {
                                value = KeyEvent.VK_Z;
                            } else {
                                // Any unrecognised remainder, including the empty string left
                                // after a match, ends the loop.
                                break;
                            }

                            // Only the key code is stored here; the prefix passes have already
                            // ORed the modifier bits into modBits[ii].
                            keyCode[ii] = value;

                            // matchesKey needs an exact match, so this always leaves an empty
                            // string, and at most one key code is stored per string.
                            input = input.substring(matchLength);

                        }

                    } catch (final Exception ee) {   // malformed key strings are ignored
                    }

                }

            }

        }

    }

}
