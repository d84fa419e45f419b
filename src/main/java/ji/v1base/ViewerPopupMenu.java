/*
 * Builds and maintains a viewer's popup menu from a flat list of ToolbarItem entries supplied by a
 * MenuFactory, where each entry's resourceId gives its nesting: 1 opens a top-level menu, 2 a
 * submenu inside the latest menu, 0 an item of the latest menu and 3 an item of the latest
 * submenu. initialize loads the list, rebuildIndex maps lowercased ids to positions and creates
 * the AWT components, and rebuildMenu empties the popup and lays the visible entries back out.
 * Callers then address entries by id to enable, check, relabel, hide or move them, and each change
 * is kept both in the ToolbarItem flags and on its component. The owning viewer receives every
 * item and checkbox event, findCommandByKey maps key strokes to ids through the same list, and a
 * per-page color separation submenu is built and kept in step with the open document.
 */
package ji.v1base;

import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Locale;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.MenuFactory;
import ji.filter.DocumentSource;
import app.graphic.SettingReader;
import app.graphic.ToolbarItem;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;

/**
 *
 * Popup menu for the document viewer. The menu items are loaded from the
 * menu factory and indexed by their command name.
 */

public class ViewerPopupMenu extends PopupMenu implements SettingReader
{

    /**
     * Set from GeneralUtil.isCacheHit(logName) in the constructor; for entries flagged
     * requiresFileAccess it is ANDed into the requested state, so when false setItemEnabled and
     * setItemChecked can only turn those entries off.
     */
    private boolean allowModifiers;
    /**
     * Entries in menu order as returned by context.getMenuItems(resourceId); indexByName, topMenu
     * and every index-based lookup refer to positions in this array, so reordering it leaves them
     * pointing at old positions until rebuildIndex runs again.
     */
    private ToolbarItem[] buttons;
    /**
     * Passed to context.getMenuItems in initialize to choose which entry list this popup shows.
     */
    private int resourceId;
    private String logName;
    /**
     * Source of the entry list; read once in initialize.
     */
    private MenuFactory context;
    /**
     * Created lazily by buildColorItems and shared by all page checkboxes of the color separation
     * submenu; it reads the page number from each checkbox's action command.
     */
    ItemChangeListener colorListener = null;
    private boolean built = false;
    private boolean visibleFlag = true, hideEmpty = false;
    /**
     * Viewer that owns this popup; it also serves as the action and item listener for every entry,
     * and is consulted for read-only, key and page state.
     */
    private DocumentViewer host;
    /**
     * One checkbox per page for the color separation submenu, index i standing for page i+1; null
     * until buildColorItems runs and again after removeColorItems clears it.
     */
    private BasicCheckboxMenuItem[] colorItems = null;
    private ActionListener actionListener;
    private ItemListener itemListener;
    /**
     * Maps each entry id, lowercased with Locale.ENGLISH, to an Integer position in buttons;
     * replaced wholesale by rebuildIndex and read by indexOfCommand.
     */
    Hashtable indexByName;
    /**
     * Copied from the MENU_SHORTCUTS setting in initialize; when false, labelFor returns the plain
     * text without the shortcut in parentheses.
     */
    private boolean useLocalizedLabels = true;

    /**
     * Creates an empty menu, initialize takes care of loading data into the menu.
     *
     */

    public ViewerPopupMenu(String menuTitle,
                   String logName,
                   DocumentViewer owner,
                   MenuFactory menuText,
                   int resourceId)
    {
        super(menuTitle);
        host = owner;
        this.logName = logName;
        this.resourceId = resourceId;
        this.context = menuText;
        // The owner is stored as both listener types, so the language requires DocumentViewer to
        // be assignable to ItemListener and ActionListener; rebuildMenu attaches it to checkboxes
        // and plain items respectively.
        itemListener = owner;
        actionListener = owner;
        this.allowModifiers = GeneralUtil.isCacheHit(logName);
    }

    /**
     * Creates the missing AWT component of each entry and fills indexByName and each entry's
     * topMenu. Components that already exist are kept, so calling it again after rebuildMenu or
     * clearItemListeners only recreates what was dropped. Entries are handled in array order and
     * top records the newest menu and submenu seen, which is how the flat list gets its parents.
     * Example: entries menu(1), item(0), submenu(2), item(3) give topMenu 0 to the second entry
     * and 2 to the fourth.
     */
    private final void rebuildIndex()
    {
        //precompute indexes
        ToolbarItem[] buttons = this.buttons;
        indexByName = new Hashtable();
        if (buttons != null)
        {
            try
            {
                int clientlevel = GeneralUtil.getClientLevel();
                // top[1] and top[2] hold the positions of the latest menu and submenu; they start
                // at -1, so an entry that precedes any menu gets topMenu -1 and no parent.
                int top[] = new int[10];
                for (int i=0; i<top.length; i++)
                {
                    top[i] = -1;
                }
                int LAST_MENU = top.length-1;

                for (int i = 0; i < buttons.length; i++)
                {
                    try
                    {
                        // Keys are lowercased with Locale.ENGLISH, as in indexOfCommand, so lookups
                        // ignore case and do not depend on the default locale. A repeated id
                        // overwrites the earlier one, so the last position wins.
                        indexByName.put(buttons[i].id.toLowerCase(Locale.ENGLISH), new Integer(i));
                        // A menu or submenu label is the resource string whose numeric key is
                        // stored in menuText, with the shortcut appended by labelFor; -1 is passed
                        // to parseIntOrDefault as the fallback for a non-numeric menuText.
                        if (buttons[i].resourceId == MENU_RESOURCE)
                        {
                            if (buttons[i].menu == null)
                            {
                                buttons[i].menu = new TrimmedMenu(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(buttons[i].menuText, -1)), buttons[i]));
                            }
                            // Only the position is recorded; putting the menu into the popup is
                            // left to rebuildMenu and addTopMenus.
                            top[1] = i;
                        }
                        else if (buttons[i].resourceId == SUBMENU_RESOURCE)
                        {
                            if (buttons[i].menu == null)
                            {
                                buttons[i].menu = new TrimmedMenu(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(buttons[i].menuText, -1)), buttons[i]));
                            }
                            top[2] = i;
                        }
                        else
                        {
                            // Separators get no component of their own but still fall through to
                            // the parent assignment below.
                            if (!buttons[i].separator)
                            {
                                // Toggle entries become checkboxes and all others plain items;
                                // both use the entry id as action command through menuAction.
                                if (buttons[i].toggle)
                                {
                                    if (buttons[i].menuCheck == null)
                                    {
                                        buttons[i].menuCheck = new BasicCheckboxMenuItem(buildLabel(buttons[i]));
                                    }
                                    // A stored menu state takes precedence; only when none exists
                                    // does initState decide, any value above 0 meaning checked.
                                    if (buttons[i].getMenuStateValue() == null)
                                    {
                                        if (buttons[i].initState > 0)
                                        {
                                            buttons[i].menuCheck.setState(true);
                                        }
                                        else
                                        {
                                            buttons[i].menuCheck.setState(false);
                                        }
                                    }
                                    else
                                    {
                                        buttons[i].menuCheck.setState(buttons[i].getMenuState());
                                    }
                                    buttons[i].menuAction = buttons[i].id;
                                }
                                else
                                {
                                    if (buttons[i].menuItem == null)
                                    {
                                        buttons[i].menuItem = new BasicMenuItem(buildLabel(buttons[i]));
                                    }
                                    buttons[i].menuAction = buttons[i].id;
                                }
                            }
                            //set menu items parent
                            if (buttons[i].resourceId == 0)
                            {
                                // Entries with resourceId 0 belong to the latest menu; every other
                                // non-menu resourceId, including 3, is parented to the latest
                                // submenu. setItemChecked follows topMenu to pass a menu's key
                                // state on to its items.
                                buttons[i].topMenu = top[MENU_RESOURCE];
                            }
                            else
                            {
                                buttons[i].topMenu = top[SUBMENU_RESOURCE];
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure on one entry is logged and the loop moves on, so the remaining
                        // entries are still indexed.
                        jiLogManager.handleException(logName, e);
                    }
                }
            }
            catch (Exception e)
            {
                jiLogManager.handleException(logName, e);
            }
        }
    }

    /**
     * Reads the shortcut text from the entry's strHotKey and the key codes from its hotKey; the
     * parameter is a single ToolbarItem.
     */
    private final String labelFor(String menuText, ToolbarItem buttons)
    {
        String shortcut = GeneralUtil.trim(buttons.strHotKey);
        if (useLocalizedLabels)
        {
            return formatShortcutLabel(shortcut, buttons.hotKey, menuText, logName);
        }
        return menuText;
    }

    /**
     * Method to format a menuText name (eg 'Open') to display a shortcut key
     * combination (eg 'Open (Ctrl-M)').
     *
     */

    public final static String formatShortcutLabel(String shortcut,
                                                   int[] hotkey,
                                                   String menuText,
                                                   String logName)
    {
        // Turns shortcut text and key codes into a label. The modifier prefix comes from the text,
        // with s- and c- replaced by the platform's key text for Shift and Control plus a dash,
        // while the final key is redrawn from hotkey[0]. Example: shortcut c-o, hotkey {VK_O} and
        // menuText Open give the Control key's text as prefix and O as key, so the result is Open
        // followed by that text, a dash and O in parentheses.
        shortcut = GeneralUtil.trim(shortcut);
        // No shortcut, or a lone dash, means the entry has no key combination and its text is
        // returned unchanged.
        if (GeneralUtil.isEmpty(shortcut) || shortcut.equals("-"))
        {
            return menuText;
        }

        // An f1 shortcut, in any letter case, uses VK_F1 as its key code whatever hotkey array was
        // passed.
        if (shortcut.toLowerCase().equals("f1"))
        {
            hotkey = new int[] {KeyEvent.VK_F1};
        }

        // Without key codes there is nothing to show, so the label stays plain even when shortcut
        // text exists.
        if (hotkey != null && hotkey.length > 0)
        {
            int actualKey = hotkey[0];
            String prefix = null;

            String key = GeneralUtil.replace(shortcut, "s-", KeyEvent.getKeyText(KeyEvent.VK_SHIFT) + "-");
            key = GeneralUtil.replace(key, "c-", KeyEvent.getKeyText(KeyEvent.VK_CONTROL) + "-");

            int index = -1;
            // Everything before the last dash is the modifier prefix; a shortcut without a dash
            // has no prefix and the label is just the key.
            if ((index = key.lastIndexOf("-")) >= 0)
            {
                prefix = key.substring(0, index);
            }

            // The prefix comes from the expanded text, but the key part is rebuilt from the key
            // code below. Only numeric keypad keys keep the key part of the shortcut text as written.
            key = shortcut.substring(shortcut.lastIndexOf("-") + 1);
            // Plus and minus keys, main or keypad, are shown as the symbols + and -.
            switch (actualKey)
            {
                case KeyEvent.VK_PLUS:
                case KeyEvent.VK_ADD:
                    key = "+";
                    break;
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_SUBTRACT:
                    key = "-";
                    break;
                // Keypad digits keep the key part exactly as written in the shortcut text.
                case KeyEvent.VK_NUMPAD0:
                case KeyEvent.VK_NUMPAD1:
                case KeyEvent.VK_NUMPAD2:
                case KeyEvent.VK_NUMPAD3:
                case KeyEvent.VK_NUMPAD4:
                case KeyEvent.VK_NUMPAD5:
                case KeyEvent.VK_NUMPAD6:
                case KeyEvent.VK_NUMPAD7:
                case KeyEvent.VK_NUMPAD8:
                case KeyEvent.VK_NUMPAD9:
                    break;
                default:
                    // Any other key uses the platform's key text in upper case, so a shortcut
                    // written c-o shows O.
                    key = KeyEvent.getKeyText(actualKey).toUpperCase();
                    break;
            }

            String label = key;

            if (prefix != null)
            {
                label = prefix + "-" + label;
            }

            // The combination goes in parentheses after the menu text.
            label = menuText + " (" + label + ")";
            return label;
        }
        return menuText;
    }

    /**
     * Picks the label text for a new component. Custom entries hold their literal text in
     * menuText; all others hold a numeric resource key that is resolved through Messages and
     * capitalized.
     */
    private final String buildLabel(ToolbarItem buttons)
    {
        if (buttons.custom)
        {
            return labelFor(buttons.menuText, buttons);
        }

        // The about entry has three forms: CUSTOM_ABOUT keeps menuText as it is and leaves
        // refreshAboutLabel to resolve it, ABOUT_SHORTCUT resolves it and adds the shortcut, and
        // otherwise the plain resolved text is used.
        if (buttons.id.equals("about"))
        {
            if (ConfigStore.getBoolean(DocumentParameters.CUSTOM_ABOUT, logName))
            {
                return buttons.menuText;
            }
            else if (ConfigStore.getBoolean(DocumentParameters.ABOUT_SHORTCUT, logName))
            {
                return GeneralUtil.capitalize(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(buttons.menuText, -1)), buttons));
            }
            return GeneralUtil.capitalize(getResourceString(GeneralUtil.parseIntOrDefault(buttons.menuText, -1)));
        }
        return GeneralUtil.capitalize(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(buttons.menuText, -1)), buttons));
    }

    /**
     * Resolves a numeric resource key through Messages for this menu's log name.
     */
    private String getResourceString(int key)
    {
        return Messages.get(key, logName);
    }

    /**
     * Sets keyEnabled, the flag findCommandByKey checks before matching a hotkey, rather than any
     * checkbox state. Unknown commands are ignored and exceptions are swallowed.
     */
    public final void setItemChecked(String outstr, boolean check)
    {
        if (buttons != null)
        {
            try
            {
                int index = indexOfCommand(outstr);
                if (index >= 0)
                {
                    boolean isMenu = buttons[index].resourceId == MENU_RESOURCE;
                    boolean hsVal = check;

                    boolean fileAccessCheck = true;
                    // Entries flagged requiresFileAccess only become key-enabled when
                    // allowModifiers is true; turning them off is always allowed.
                    if (buttons[index].requiresFileAccess)
                    {
                        fileAccessCheck = allowModifiers;
                    }
                    hsVal = hsVal && fileAccessCheck;

                    buttons[index].keyEnabled = hsVal;

                    //set submenu key state
                    if (isMenu)
                    {
                        // For a top-level menu the same value goes to every entry whose topMenu is
                        // this position, which rebuildIndex sets only for resourceId 0 entries;
                        // items with resourceId 3 point at their submenu and are not reached.
                        int menuId = index;
                        for (int i=0; i<buttons.length; i++)
                        {
                            if (buttons[i].topMenu == menuId)
                                {
                                buttons[i].keyEnabled = hsVal;
                                }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns the position of the entry whose id matches cmd ignoring case, or -1 for a null
     * command, an unknown id or an index not yet built.
     */
    public final int indexOfCommand(String cmd)
    {
        int index = -1;
        try
        {
            if (cmd == null)
            {
                return index;
            }
            if (indexByName == null)
            {
                return index;
            }

            // Lowercasing with Locale.ENGLISH matches how rebuildIndex stored the keys, so a
            // default locale with special casing rules cannot break the lookup.
            Integer retval = (Integer) indexByName.get(cmd.toLowerCase(Locale.ENGLISH));
            if (retval == null)
            {
                if (index == -1)
                {
                    // Misses are logged only when jiLogManager.isTrace(11) holds.
                    if (jiLogManager.isTrace(11))
                        jiLogManager.logText(logName, "Unable to find button index for " + cmd + " on menu");
                }
                return index;
            }
            return retval.intValue();
        }
        catch (Exception e)
        {
        }
        return index;
    }

    /**
     * Enables or disables an entry and its component, returning true only when the stored
     * menuEnabled flag changed. Unknown commands return false.
     */
    public final boolean setItemEnabled(String cmd, boolean hotstate)
    {
        boolean changed = false;

        // While the host reports isRead, every request becomes a disable.
        if (host.isRead())
        {
            hotstate = false;
        }

        ToolbarItem[] buttons = this.buttons;
        if (buttons != null)
        {
            try
            {
                int index = indexOfCommand(cmd);
                if (index >= 0)
                {
                    boolean fileAccessCheck = true;
                    if (buttons[index].requiresFileAccess)
                    {
                        fileAccessCheck = allowModifiers;
                    }

                    hotstate = hotstate && fileAccessCheck;

                    // The stored flag decides whether anything happens; a component whose state
                    // differs from an unchanged flag is not corrected here.
                    if (buttons[index].menuEnabled != hotstate)
                    {
                        buttons[index].menuEnabled = hotstate;
                        changed = true;
                        // Only the first component present is updated, checked in the order menu,
                        // plain item, checkbox; rebuildIndex creates one per entry.
                        if (buttons[index].menu != null)
                        {
                            if (buttons[index].menu.isEnabled() != hotstate)
                            {
                                buttons[index].menu.setEnabled(hotstate);
                            }
                        }
                        else if (buttons[index].menuItem != null)
                        {
                            if (buttons[index].menuItem.isEnabled() != hotstate)
                            {
                                buttons[index].menuItem.setEnabled(hotstate);
                            }
                        }
                        else if (buttons[index].menuCheck != null)
                        {
                            if (buttons[index].menuCheck.isEnabled() != hotstate)
                            {
                                buttons[index].menuCheck.setEnabled(hotstate);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        return changed;
    }


    /**
     * Sets a checkbox entry's check mark and its stored menu state together. Entries without a
     * checkbox are left unchanged even when their stored state differs from check.
     */
    public final void setItemState(String cmd, boolean check)
    {
        ToolbarItem[] buttons = this.buttons;
        if (buttons != null)
        {
            try
            {
                int index = indexOfCommand(cmd);
                if (index >= 0)
                {
                    boolean changed = false;
                    // A change is detected if either the stored state or the visible checkbox
                    // disagrees with check, so both are brought back in line even when only one of
                    // them differed.
                    if (buttons[index].getMenuState() != check)
                    {
                        changed = true;
                    }
                    if (buttons[index].menuCheck != null)
                    {
                        if (buttons[index].menuCheck.getState() != check)
                        {
                            changed = true;
                        }
                    }

                    if (changed)
                    {
                        if (buttons[index].menuCheck != null)
                        {
                            buttons[index].menuCheck.setState(check);
                            buttons[index].setMenuState(check);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Detaches an entry's component from this popup or from target, but only for entries allowed
     * at the current client level. Only top-level menus resolve to a component here, through
     * getMenuComponent; exceptions are logged.
     */
    public final void removeItemFrom(String cmd, boolean fromThis, ViewerPopupMenu target)
    {
        try
        {
            int index = indexOfCommand(cmd);
            if (index >= 0)
            {
                // operModes is indexed by the client level from GeneralUtil, so an entry switched
                // off for that level is left where it is.
                if (buttons[index].operModes[GeneralUtil.getClientLevel()])
                {
                    if (fromThis)
                    {

                        this.remove(getMenuComponent(buttons[index]));
                    }
                    else if (target != null)
                    {
                        target.remove(getMenuComponent(buttons[index]));
                    }
                }
            }
        }
        catch (Exception e)
        {
            jiLogManager.handleException(logName, e);
        }
    }

    /**
     * Returns the entry's TrimmedMenu only for resourceId 1; submenus and items yield null.
     */
    private final TrimmedMenu getMenuComponent(ToolbarItem item)
    {
        if (item != null)
        {
            if (item.resourceId == MENU_RESOURCE)
            {
                return item.menu;
            }
        }
        return null;
    }

    /**
     * Drops the reference to the owning viewer; components already built keep it as their
     * listener.
     */
    public void detachHost()
    {
        host = null;
    }

    /**
     * Releases every component: menus are emptied and dropped, checkboxes and plain items lose the
     * owner as listener and are dropped. The next rebuildIndex creates fresh components, with
     * labels built from the current settings.
     */
    public final void clearItemListeners()
    {
        try
        {
            ToolbarItem[] buttons = this.buttons;
            if (buttons != null)
            {
                if (buttons != null)
                {
                    for (int i = 0; i < buttons.length; i++)
                    {
                        // The branches follow the single component an entry has, so a menu is
                        // emptied rather than detached from listeners.
                        if (buttons[i].menu != null)
                        {
                            buttons[i].menu.removeAll();
                            buttons[i].menu = null;
                        }
                        else if (buttons[i].menuCheck != null)
                        {
                            removeItemListenerFrom(buttons[i].menuCheck);
                            buttons[i].menuCheck = null;
                        }
                        else
                        {
                            if (buttons[i].menuItem != null)
                            {
                                removeActionListenerFrom(buttons[i].menuItem);
                                buttons[i].menuItem = null;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            jiLogManager.handleException(logName, e);
        }
    }

    /**
     * Exceptions, such as one from a null item, are swallowed so the surrounding cleanup
     * continues.
     */
    private final void removeActionListenerFrom(BasicMenuItem item)
    {
        try
        {
            item.removeActionListener(actionListener);
        }
        catch (Exception e)
        {
        }
    }

    private final void removeItemListenerFrom(BasicCheckboxMenuItem item)
    {
        try
        {
            item.removeItemListener(itemListener);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * resourceId values: 1 is a top-level menu, 2 a submenu; rebuildMenu also places 0 as an item
     * of the menu and MENU_RESOURCE+2, that is 3, as an item of the submenu.
     */
    private static final int MENU_RESOURCE = 1;
    private static final int SUBMENU_RESOURCE = 2;

    /**
     * Rebuilds the popup from scratch, but only when forceRefresh is true and entries are loaded.
     * When defaultButtonState is false each entry's enabled flag is reset to its defaultState;
     * when true the flags set through setItemEnabled are kept and reapplied. Entries are walked in
     * order, each menu becoming the container for the items that follow, and a hidden or
     * level-barred menu takes its children with it.
     */
    public final void rebuildMenu(boolean forceRefresh, boolean defaultButtonState)
    {
        ToolbarItem[] buttons = this.buttons;
        // Never changed, so the hiding of children under a hidden menu or submenu below is always
        // active.
        boolean enforceRelated = true;
        try
        {
            if (buttons != null && forceRefresh)
            {
                // Re-indexing first recreates components dropped by clearItemListeners and
                // recomputes topMenu from the current order.
                rebuildIndex();
                // Containers by resourceId level: top[1] is the current menu and top[2] the
                // current submenu; the other slots stay null.
                TrimmedMenu top[] = new TrimmedMenu[10];
                for (int i=0; i<top.length; i++)
                {
                    top[i] = null;
                }
                int LAST_MENU = top.length-1;

                String menuLabel = "";
                int clientlevel = GeneralUtil.getClientLevel();
                // separated blocks a second separator in a row and is reset whenever an item is
                // added. menuHidden and menuItemsDept track a hidden parent and the lowest
                // resourceId its children carry.
                boolean separated = false, menuHidden = false;
                int menuItemsDept = 0;

                // Everything is detached before the walk, so components are added again into an
                // empty popup and empty menus.
                clearMenu();
                // index starts on slot 9, which is never filled, so a separator before the first
                // menu fails the top[index] test and is dropped.
                int index = LAST_MENU;

                for (int i=0; i<buttons.length; i++)  //update buttons
                {
                    if (enforceRelated)
                    {
                        // While a hidden parent is open, each following entry whose resourceId is
                        // at least its depth is marked invisible; the first entry with a lower
                        // resourceId ends the run. Example: a hidden submenu (2) sets the depth to
                        // 3, so its resourceId 3 items are hidden until the next entry with
                        // resourceId 0, 1 or 2. The setVisible(false) is stored on the entry and
                        // outlasts this pass.
                        if (buttons[i].resourceId >= menuItemsDept && menuHidden)
                        {
                            buttons[i].setVisible(false);
                        }
                        else
                        {
                            menuHidden = false;
                        }
                    }

                    // Only visible entries allowed at the current client level are placed; the
                    // else branch below handles the rest.
                    if (buttons[i].isVisible() && buttons[i].operModes[clientlevel])
                    {
                        // A menu opens a new top-level container; its items are added to it here,
                        // while the menu itself goes into the popup later through addTopMenus.
                        if (buttons[i].resourceId == MENU_RESOURCE && buttons[i].menu != null)
                        {
                            index = MENU_RESOURCE;
                            top[index] = buttons[i].menu;

                            menuLabel = buttons[i].menuText;

                            // With defaultButtonState false the configured default replaces the
                            // current enabled flag; the component is then synced to the flag.
                            if (!defaultButtonState)
                            {
                                buttons[i].menuEnabled = buttons[i].defaultState;
                            }
                            if (buttons[i].menu.isEnabled() != buttons[i].menuEnabled)
                            {
                                buttons[i].menu.setEnabled(buttons[i].menuEnabled);
                            }
                            separated = false;
                        }
                        else
                        {
                            if (buttons[i].resourceId == SUBMENU_RESOURCE && buttons[i].menu != null)
                            {
                                // A submenu is attached to the latest menu. Top-level menus are
                                // not added here but by addTopMenus after the pass.
                                if (top[MENU_RESOURCE] != null)
                                {
                                    top[MENU_RESOURCE].add(buttons[i].menu);
                                    separated = false;
                                }
                                // The submenu becomes the container for following resourceId 3
                                // entries even when no menu was open to hold it.
                                index = SUBMENU_RESOURCE;
                                top[index] = buttons[i].menu;

                                menuLabel = buttons[i].menuText;

                                if (!defaultButtonState)
                                {
                                    buttons[i].menuEnabled = buttons[i].defaultState;
                                }
                                if (buttons[i].menu.isEnabled() != buttons[i].menuEnabled)
                                {
                                    buttons[i].menu.setEnabled(buttons[i].menuEnabled);
                                }
                                separated = false;
                            }
                            else if (top[index] != null && buttons[i].separator)
                            {
                                // The container is picked by the separator's own resourceId, 3
                                // meaning the submenu; a separator right after another, with no
                                // item between, is skipped.
                                if (!separated)
                                {
                                    if (buttons[i].resourceId == MENU_RESOURCE+2)
                                    {
                                        index = SUBMENU_RESOURCE;
                                    }
                                    else
                                    {
                                        index = MENU_RESOURCE;
                                    }
                                    top[index].addSeparator();
                                    separated = true;
                                }
                            }
                            else
                            {
                                if (buttons[i].toggle && buttons[i].menuCheck != null)
                                {
                                    // The owner is attached as item listener on each rebuild;
                                    // clearMenu detached it beforehand from checkboxes that follow
                                    // a menu.
                                    addItemListenerTo(buttons[i].menuCheck);
                                    // menuAction holds the entry id, so the owner receives the id
                                    // as action command.
                                    buttons[i].menuCheck.setActionCommand(buttons[i].menuAction);

                                    if (!defaultButtonState)
                                    {
                                        buttons[i].menuEnabled = buttons[i].defaultState;
                                    }
                                    if (buttons[i].menuCheck.isEnabled() != buttons[i].menuEnabled)
                                    {
                                        buttons[i].menuCheck.setEnabled(buttons[i].menuEnabled);
                                    }
                                    // resourceId 3 goes into the current submenu and any other
                                    // resourceId into the current menu; with no such container the
                                    // item is left out of this pass.
                                    if (buttons[i].resourceId == MENU_RESOURCE + 2)
                                    {
                                        index = SUBMENU_RESOURCE;
                                    }
                                    else
                                    {
                                        index = MENU_RESOURCE;
                                    }
                                    if (top[index] != null)
                                    {
                                        top[index].add(buttons[i].menuCheck);
                                        separated = false;
                                    }
                                }
                                else if (buttons[i].menuItem != null)
                                {
                                    // Plain items get the owner as action listener and go through
                                    // the same container choice as checkboxes.
                                    addActionListenerTo(buttons[i].menuItem);
                                    buttons[i].menuItem.setActionCommand(buttons[i].menuAction);
                                    if (!defaultButtonState)
                                    {
                                        buttons[i].menuEnabled = buttons[i].defaultState;
                                    }
                                    if (buttons[i].menuItem.isEnabled() != buttons[i].menuEnabled)
                                    {
                                        buttons[i].menuItem.setEnabled(buttons[i].menuEnabled);
                                    }
                                    if (buttons[i].resourceId == MENU_RESOURCE + 2)
                                    {
                                        index = SUBMENU_RESOURCE;
                                    }
                                    else
                                    {
                                        index = MENU_RESOURCE;
                                    }
                                    if (top[index] != null)
                                    {
                                        top[index].add(buttons[i].menuItem);
                                        separated = false;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // A hidden top-level menu closes both containers, so the items after it,
                        // including resourceId 0 ones that the depth rule does not hide, find no
                        // container and are left out.
                        if (buttons[i].resourceId == MENU_RESOURCE)
                        {
                            top[MENU_RESOURCE] = null;
                            top[SUBMENU_RESOURCE] = null;
                        }
                        //check if to hide submenu items
                        if (enforceRelated && !menuHidden)
                        {
                            // Only the first hidden parent of a run sets the depth; its resourceId
                            // plus one is the level of its children, 2 for a menu and 3 for a
                            // submenu.
                            if (buttons[i].resourceId > 0)
                            {
                                menuHidden = true;
                                menuItemsDept = buttons[i].resourceId + 1;
                            }
                        }
                    }
                }
                // After placement each menu and submenu is passed to TrimmedMenu.trimSeparators.
                for (int i=0; i<buttons.length; i++)
                {
                    if ((buttons[i].resourceId == MENU_RESOURCE || buttons[i].resourceId == SUBMENU_RESOURCE) && buttons[i].menu != null)
                    {
                        TrimmedMenu.trimSeparators(buttons[i].menu);
                    }
                }
                // The local container references are cleared before the top-level menus are put
                // back.
                for (int i=0; i<top.length; i++)
                {
                    top[i] = null;
                }
                // clearMenu emptied this popup: its menus go back in.
                addTopMenus();
            }
        }
        catch (Exception e)
        {
            jiLogManager.handleException(logName, e);
        }
    }

    /**
     * Empties every top-level menu and then the popup itself, detaching the owner as listener from
     * items that follow a menu. Submenus keep their contents; re-adding an item in rebuildMenu
     * moves it, since java.awt.Menu.add first removes an item from its current parent. Exceptions
     * are swallowed.
     */
    private final void clearMenu()
    {
        try
        {
            ToolbarItem[] buttons = this.buttons;
            if (buttons != null)
            {
                TrimmedMenu top = null;
                for (int i = 0; i < buttons.length; i++)
                {
                    if (buttons[i].resourceId == MENU_RESOURCE && buttons[i].menu != null)
                    {
                        top = buttons[i].menu;
                        top.removeAll();
                    }
                    else if (top != null && buttons[i].toggle && buttons[i].menuCheck != null)
                    {
                        removeItemListenerFrom(buttons[i].menuCheck);
                    }
                    else if (top != null && buttons[i].menuItem != null)
                    {
                        removeActionListenerFrom(buttons[i].menuItem);
                    }
                }
            }
            // Removing from the popup detaches the top-level menus; the components themselves stay
            // on their entries for reuse.
            this.removeAll();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Attaches the owner as action listener; failures are swallowed.
     */
    private final void addActionListenerTo(BasicMenuItem item)
    {
        try
        {
            item.addActionListener(actionListener);
        }
        catch (Exception e)
        {
        }
    }

    private final void addItemListenerTo(BasicCheckboxMenuItem item)
    {
        try
        {
            item.addItemListener(itemListener);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Applies a show or hide setting to the entry named flagname: it becomes visible only if
     * retVal is true and the entry is allowed at the current client level. Returns true when
     * visibility changed; the popup is not rebuilt, so the change shows after the next
     * rebuildMenu(true, ...).
     */
    public boolean readFlag(String flagname, boolean retVal)
    {
        ToolbarItem[] buttons = this.buttons;
        boolean changed = false;
        try
        {
            int index = indexOfCommand(flagname);
            if (index >= 0)
            {
                int clientLevel = 0;
                boolean preference = false;
                if (buttons[index].operModes[GeneralUtil.getClientLevel()])
                {
                    preference = retVal;
                }
                else
                {
                    preference = false; //hide the setting
                }

                if (preference != buttons[index].isVisible())
                {
                    buttons[index].setVisible(preference);
                    changed = true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return changed;
    }

    /**
     * index must lie between 0 and getButtonCount()-1, or the array access throws; returns null
     * when no entries are loaded.
     */
    public ToolbarItem getButton(int index)
    {
        if (buttons != null)
        {
            return buttons[index];
        }
        return null;
    }

    public int getButtonCount()
    {
        if (buttons != null)
        {
            return buttons.length;
        }
        return 0;
    }

    /**
     * Copies the hotkey text and key codes onto the entry named cmd1 from the first entry whose id
     * equals the target id, and returns true if either changed. The target is cmd2 lowercased, or
     * the entry's own id lowercased when cmd2 is null. Labels are not rebuilt here.
     */
    public boolean matches(String cmd1, String cmd2)
    {
        boolean hotkeysChanged = false;
        try
        {
            int index = indexOfCommand(cmd1);
            if (index >= 0 && index < buttons.length)
            {
                ToolbarItem matchingButton = buttons[index];
                String cmd = matchingButton.id.toLowerCase(Locale.ENGLISH);
                if (cmd2 != null)
                {
                    cmd = cmd2.toLowerCase();
                }

                for (int i=0; i<buttons.length; i++)
                {
                    // The comparison is case-sensitive against stored ids, so an entry whose id
                    // has upper-case letters is never matched here.
                    if (cmd.equals(buttons[i].id))
                    {
                        if (!matchingButton.strHotKey.equals(buttons[i].strHotKey))
                        {
                            hotkeysChanged = true;
                            matchingButton.strHotKey = buttons[i].strHotKey;
                        }
                        // hotKey arrays are compared by reference, so a distinct array holding the
                        // same codes still counts as a change and is copied.
                        if (matchingButton.hotKey != buttons[i].hotKey)
                        {
                            hotkeysChanged = true;
                            matchingButton.hotKey = buttons[i].hotKey;
                        }

                        // Returns at the first match; later entries with the same id are not
                        // looked at.
                        return hotkeysChanged;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return hotkeysChanged;
    }

    /**
     * Relabels an entry when name differs from its stored menuText; name is treated as a numeric
     * resource key and the component gets the resolved text plus shortcut. A null menuText takes
     * name first, after which the two are equal and the component keeps its old label.
     */
    public final void setItemLabel(String cmd, String name)
    {
        if (buttons != null)
        {
            try
            {
                int index = indexOfCommand(cmd);
                if (index >= 0)
                {
                    if (buttons[index].menuText == null)
                    {
                        buttons[index].menuText = name;
                    }
                    if (!buttons[index].menuText.equals(name))
                    {
                        buttons[index].menuText = name;
                        //set the menu's label
                        if (buttons[index].menu != null)
                        {
                            // As elsewhere, only the first component present is relabeled; unlike
                            // buildLabel the text is not capitalized and custom entries are still
                            // resolved as resource keys.
                            buttons[index].menu.setLabel(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(name, -1)), buttons[index]));
                        }
                        else if (buttons[index].menuItem != null)
                        {
                            buttons[index].menuItem.setLabel(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(name, -1)), buttons[index]));
                        }
                        else if (buttons[index].menuCheck != null)
                        {
                            buttons[index].menuCheck.setLabel(labelFor(getResourceString(GeneralUtil.parseIntOrDefault(name, -1)), buttons[index]));
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Adds an entry's component either to target when toThis is true or to this popup, and
     * optionally a separator on this popup after it. Entries barred at the current client level
     * are skipped.
     */
    public final void addItemTo(String cmd, boolean toThis, boolean lineBelow, java.awt.Menu target)
    {
        // target2 is this popup and never null, so the else branch runs whenever toThis is false
        // and the separator test depends only on lineBelow.
        ViewerPopupMenu target2 = this;
        try
        {
            int index = indexOfCommand(cmd);
            if (index >= 0 && buttons[index].operModes[GeneralUtil.getClientLevel()])
            {
                if (toThis)
                {
                    // Only a top-level menu resolves to a component through getMenuComponent.
                    target.add(getMenuComponent(buttons[index]));
                }
                else if (target2 != null)
                {
                    TrimmedMenu targetItem = null;

                    // Tries the top-level menu first, then a plain item, then a checkbox, and adds
                    // the first that exists.
                    targetItem = getMenuComponent(buttons[index]);
                    if (targetItem != null)
                    {
                        target2.add(targetItem);
                    }
                    else
                    {
                        BasicMenuItem targetButton = null;
                        targetButton = getButtonItem(buttons[index]);
                        if (targetButton != null)
                        {
                            target2.add(targetButton);
                        }
                        else
                        {
                            BasicCheckboxMenuItem targetCheck = null;
                            targetCheck = getCheckItem(buttons[index]);
                            if (targetCheck != null)
                            {
                                target2.add(targetCheck);
                            }
                        }
                    }
                }
                if (target2 != null)
                {
                    // The separator goes on this popup even when the component went to target.
                    if (lineBelow)
                    {
                        target2.addSeparator();
                    }
                }
            }
        }
        catch (Exception e)
        {
            jiLogManager.handleException(logName, e);
        }
    }

    private final BasicCheckboxMenuItem getCheckItem(ToolbarItem buttons)
    {
        if (buttons != null)
        {
            if (buttons.menuCheck != null)
            {
                return buttons.menuCheck;
            }
        }
        return null;
    }

    private final BasicMenuItem getButtonItem(ToolbarItem buttons)
    {
        if (buttons != null)
        {
            if (buttons.menuItem != null)
            {
                return buttons.menuItem;
            }
        }
        return null;
    }

    /**
     * Returns null for unknown commands.
     */
    public final ToolbarItem getButtonByName(String cmd)
    {
        int index = indexOfCommand(cmd);
        if (index > -1)
        {
            if (index < buttons.length)
            {
                return buttons[index];
            }
        }
        return null;
    }

    /**
     * Maps a key press to the id of the first key-enabled entry, in entry order, with a matching
     * hotkey, or returns null when none matches or the host's isEnabled4 is false. hotKey[j] pairs
     * with modifiers[j].
     */
    public final String findCommandByKey(int keycode, int modifier)
    {
        if (!host.isEnabled4())
        {
            return null;
        }

        ToolbarItem[] buttons = this.buttons;
        String keyCmd = null;

        try
        {
            if (buttons != null)
            {
                for (int i = 0; i < buttons.length; i++)
                {
                    // Entries whose keyEnabled was turned off through setItemChecked take no part.
                    if (buttons[i].keyEnabled && buttons[i].hotKey != null)
                    {
                        for (int j = 0; j < buttons[i].hotKey.length; j++)
                        {
                            if (buttons[i].hotKey[j] == keycode)
                            {
                                if (modifier != 0)
                                {
                                    // Only Control and Shift count: other modifier bits are masked
                                    // off before comparing. Example: Ctrl+Alt+O masks to CTRL_MASK
                                    // and matches an entry registered for Ctrl+O, while Alt+O
                                    // masks to 0 and matches an entry with no modifiers.
                                    if ((modifier & (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) == buttons[i].modifiers[j])
                                    {
                                        return buttons[i].id;
                                    }
                                }
                                else if (buttons[i].modifiers[j] == 0)
                                {
                                    // A key pressed with no modifiers only matches a hotkey
                                    // registered without modifiers.
                                    return buttons[i].id;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        // keyCmd is never assigned, so every path that reaches here, including a swallowed
        // exception, returns null.
        return keyCmd;
    }

    // removes leading, trailing and repeated separators
    public final static void removeDuplicateSeparators(ViewerPopupMenu item)
    {
        try
        {
            // An exception in one step is swallowed and the rest of that step's block is skipped.
            if (item != null)
            {
                boolean unfinished = true;
                int itemcount = item.getItemCount();
                if (itemcount > 0)
                {

                    //strip first entry
                    try
                    {
                        // A leading separator is removed once, and itemcount is refreshed so the
                        // trailing check looks at the new last item.
                        String separator = item.getItem(0).getLabel();
                        if (separator != null)
                        {
                            if (isSeparatorLabel(separator))
                            {
                                item.remove(item.getItem(0));
                                itemcount = item.getItemCount();
                            }
                        }
                    }
                    catch (Exception ie)
                    {
                    }
                    //strip last entry
                    try
                    {
                        // A trailing separator is removed once; if the popup held a single
                        // separator, the first step has already emptied it and this lookup throws
                        // and is ignored.
                        String separator = item.getItem(itemcount-1).getLabel();
                        if (separator != null)
                        {
                            if (isSeparatorLabel(separator))
                            {
                                item.remove(item.getItem(itemcount-1));
                            }
                        }
                    }
                    catch (Exception ie) {
                }
                try
                {
                    // Removes the second separator of the first adjacent pair found, then rescans
                    // from the start until a full pass finds no pair. Example: A, -, -, -, B takes
                    // two removals and a final clean pass to become A, -, B.
                    while (unfinished)
                    {
                        unfinished = false;
                        int count = item.getItemCount();
                        if (count > 0)
                        {
                            boolean sep2 = false;

                            for (int i=0; i<count; i++)
                            {
                                String separator = item.getItem(i).getLabel();
                                // Items with a null label neither count as separators nor break a
                                // run of them.
                                if (separator != null)
                                {
                                    if (isSeparatorLabel(separator))
                                    {
                                        if (sep2)
                                        {
                                            item.remove(item.getItem(i));
                                            unfinished = true;
                                            break;
                                        }
                                        sep2 = true;
                                    }
                                    else
                                    {
                                        sep2 = false;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ie) {
            }
        }
    }
}
    catch (Exception e)
    {
    }
}

/**
 * An empty label or a single dash counts as a separator; a null label also returns true.
 */
private final static boolean isSeparatorLabel(String label)
{
    if (label == null || label.length() == 0)
    {
        return true;
    }
    return label.equals("-");
}

/**
 * When CUSTOM_ABOUT is set, resolves the about entry's numeric menuText into its final label and
 * stores that label back into menuText. After one call menuText holds the label, so a later call
 * only changes anything if that label parses as a number.
 */
public final void refreshAboutLabel()
{
    if (ConfigStore.getBoolean(DocumentParameters.CUSTOM_ABOUT, logName))
    {
        ToolbarItem[] buttons = this.buttons;
        if (buttons != null)
        {
            int index = indexOfCommand("about");
            if (index > -1)
            {
                ToolbarItem current = null;

                current = buttons[index];
                // A non-numeric menuText gives -1 and leaves the entry untouched.
                int id = GeneralUtil.parseIntOrDefault(current.menuText, -1);

                if (id != -1)
                {
                    String about = null;
                    // When Environment.isProfessional holds, the text comes from Messages.getAlt
                    // for the same key.
                    if (Environment.isProfessional(logName))
                    {
                        about = Messages.getAlt(id, logName);
                    }
                    else
                    {
                        about = getResourceString(id);
                    }

                    String label = null;
                    // ABOUT_SHORTCUT decides whether the shortcut is appended, as it does in
                    // buildLabel.
                    if (ConfigStore.getBoolean(DocumentParameters.ABOUT_SHORTCUT, logName))
                    {
                        label = GeneralUtil.capitalize(labelFor(about, current));
                    }
                    else
                    {
                        label = GeneralUtil.capitalize(about);
                    }

                    current.menuText = label;
                    // menuItem is relabeled directly, so this relies on the about entry being a
                    // plain, non-toggle item.
                    current.menuItem.setLabel(label);
                }
            }
        }
    }
}

/**
 * Checks the one depth entry matching depth, 1, 8 or 24, after unchecking all three; for any other
 * depth no case matches and cmd stays empty.
 */
public final void setDepthSelection(int depth)
{
    if (buttons != null)
    {
        try
        {
            setItemState("depth1", false);
            setItemState("depth8", false);
            setItemState("depth24", false);
            String cmd = "";
            switch (depth)
            {
                case 1:
                    cmd = "depth1";
                    break;
                case 8:
                    cmd = "depth8";
                    break;
                case 24:
                    cmd = "depth24";
                    break;
            }
            setItemState(cmd, true);
        }
        catch (Exception e)
        {
        }
    }
}

/**
 * When the source reports a resolution, mirrors it and its auto-limit flag onto the entries whose
 * ids start with pop.
 */
public void applyFilterState(DocumentSource filterSource)
{
    try
    {
        if (filterSource != null)
        {
            if (filterSource.hasResolution())
            {
                    setResolutionSelection("pop", filterSource.getResolution(), filterSource.isAutoLimit());
            }
        }
    }
    catch (Exception e)
    {
        jiLogManager.handleException(logName, e);
    }
}

/**
 * Unchecks the thirteen resolution entries named base plus res50, res100 and so on up to res1200,
 * sets base plus resAutoLimit from autolimit, then checks the entry for resolution. Example: base
 * pop with resolution 300 checks popres300.
 */
public final void setResolutionSelection(String base,
                                         int resolution,
                                         boolean autolimit)
{
    if (buttons != null)
    {
        try
        {
            setItemState(base + "res50", false);
            setItemState(base + "res100", false);
            setItemState(base + "res200", false);
            setItemState(base + "res300", false);
            setItemState(base + "res400", false);
            setItemState(base + "res500", false);
            setItemState(base + "res600", false);
            setItemState(base + "res700", false);
            setItemState(base + "res800", false);
            setItemState(base + "res900", false);
            setItemState(base + "res1000", false);
            setItemState(base + "res1100", false);
            setItemState(base + "res1200", false);
            // The auto-limit entry is independent of the resolution and follows its own flag.
            setItemState(base + "resAutoLimit", autolimit);
            String cmd = "";
            switch (resolution)
            {
                case 50:
                    cmd = base + "res50";
                    break;
                case 100:
                    cmd = base + "res100";
                    break;
                case 200:
                    cmd = base + "res200";
                    break;
                case 300:
                    cmd = base + "res300";
                    break;
                case 400:
                    cmd = base + "res400";
                    break;
                case 500:
                    cmd = base + "res500";
                    break;
                case 600:
                    cmd = base + "res600";
                    break;
                case 700:
                    cmd = base + "res700";
                    break;
                case 800:
                    cmd = base + "res800";
                    break;
                case 900:
                    cmd = base + "res900";
                    break;
                case 1000:
                    cmd = base + "res1000";
                    break;
                case 1100:
                    cmd = base + "res1100";
                    break;
                case 1200:
                    cmd = base + "res1200";
                    break;
            }
            setItemState(cmd, true);
        }
        catch (Exception e)
        {
        }
    }
}

/**
 * Acts only when the ENHANCE_MENU setting is on. Unchecks all seven enhancement entries, then
 * checks enhance0 when enhance is false, or the entry for enhanceMode when it is true.
 */
public void setEnhanceSelection(int enhanceMode, boolean enhance)
{
    if (ConfigStore.getBoolean(DocumentParameters.ENHANCE_MENU, logName))
    {
        setItemState("enhance0", false);
        setItemState("enhanceauto", false);
        setItemState("enhance1", false);
        setItemState("enhance2", false);
        setItemState("enhance3", false);
        setItemState("enhanceautosharp", false);
        setItemState("enhanceautosharper", false);
        if (enhance)
        {
            switch (enhanceMode)
            {
                // Mode 0 maps to enhanceauto, not enhance0, which is only checked when enhance is
                // false; modes outside 0 to 5 check nothing.
                case 0:
                    setItemState("enhanceauto", true);
                    break;
                case 1:
                    setItemState("enhance1", true);
                    break;
                case 2:
                    setItemState("enhance2", true);
                    break;
                case 3:
                    setItemState("enhance3", true);
                    break;
                case 4:
                    setItemState("enhanceautosharp", true);
                    break;
                case 5:
                    setItemState("enhanceautosharper", true);
                    break;
            }
        }
        else
        {
            setItemState("enhance0", true);
        }
    }
}

/**
 * Rebuilds the color separation menu items, one per page.
 *
 */

public final void buildColorItems()
{
    // Replaces the color separation submenu contents with one checkbox per page, labeled with the
    // resource string for key 207, the page number and, when the document names the page, that
    // name in parentheses. Example: page 2 named Cyan gets that string, a space, 2, two spaces and
    // (Cyan).
    try
    {
        // The items to remove are those of the last build, not of the document now open.
        removeColorItems(colorItems == null ? 0 : colorItems.length);
        // Nothing is built for a host that is not editable, and colorItems is then left as
        // removeColorItems set it.
        if (host.isEditable())
        {
            // host.getPageRotation supplies the page count, used both for the array size and for
            // the loop below.
            colorItems = new BasicCheckboxMenuItem[host.getPageRotation()];
            // One listener instance serves all page checkboxes and survives rebuilds.
            if (colorListener == null)
            {
                colorListener = new ItemChangeListener();
            }
            int index = indexOfCommand("colorsep");
            if (index >= 0)
            {
                // removeAll also clears anything else placed in the colorsep submenu.
                buttons[index].menu.removeAll();

                int len = host.getPageRotation();
                for (int i = 0; i < len; i++)
                {
                    // Page names are requested one-based; a null name gives no suffix.
                    String pageLabel = host.getDocument().getPageName(i+1);
                    if (pageLabel != null)
                    {
                        pageLabel = "  (" + pageLabel + ")";
                    }
                    else
                    {
                        pageLabel = "";
                    }

                    colorItems[i] = new BasicCheckboxMenuItem(getResourceString(207) + " " + (i+1) + pageLabel);
                    colorItems[i].addItemListener(colorListener);
                    // The action command is the one-based page number, which ItemChangeListener
                    // parses to pick the page.
                    colorItems[i].setActionCommand((i+1) + "");

                    buttons[index].menu.add(colorItems[i]);
                }
            }
        }
    }
    catch (Exception e)
    {
        jiLogManager.handleException(logName, e);
    }
}

/**
 * Enables the color menu items and updates their check state.
 *
 */

public final void refreshColorItems()
{
    try
    {
        if (host.isEditable())
        {
            // Every page checkbox is first enabled and cleared, then checked from the document's
            // selections, and finally the current page's box is cleared and disabled.
            boolean[] option = host.getDocument().getColorSelections();
            int len = host.getPageRotation();
            // colorItems must hold at least host.getPageRotation entries, as buildColorItems makes
            // for the same document; otherwise the exception is logged and the remaining steps are
            // skipped.
            for (int i = 0; i < len; i++)
            {
                if (colorItems[i] != null)
                {
                    colorItems[i].setEnabled(true);
                    colorItems[i].setState(false);
                }
            }
            // A null selection array leaves every box unchecked; otherwise it is indexed from 0
            // for page 1.
            if (option != null)
            {
                for (int i = 0; i < len; i++)
                {
                    if (option[i])
                    {
                        if (colorItems[i] != null)
                        {
                            colorItems[i].setState(true);
                        }
                    }
                    else
                    {
                        if (colorItems[i] != null)
                        {
                            colorItems[i].setState(false);
                        }
                    }
                }
            }

            // getCurrentPage4 is one-based, hence the minus one.
            if (colorItems[host.getCurrentPage4() - 1] != null)
            {
                colorItems[host.getCurrentPage4() - 1].setState(false);
                colorItems[host.getCurrentPage4() - 1].setEnabled(false);
            }
            // The host is told to update its separators once the boxes are set.
            host.updateSeparators();
        }
    }
    catch (Exception e)
    {
        jiLogManager.handleException(logName, e);
    }
}

/**
 * Clears out the color menu items.
 *
 */

public final void removeColorItems(int len)
{
    try
    {
        // Removes the first len page checkboxes from the colorsep submenu and forgets the array;
        // without a colorsep entry nothing happens and colorItems stays as it was.
        int index = indexOfCommand("colorsep");

        if (index >= 0)
        {
            // A len beyond the array length throws and is logged; buildColorItems passes the
            // length of the array from its last build.
            for (int i = 0; i < len; i++)
            {
                if (colorItems != null && colorItems[i] != null)
                {
                    buttons[index].menu.remove(colorItems[i]);
                    colorItems[i] = null;
                }
            }
            colorItems = null;
        }
    }
    catch (Exception e)
    {
        jiLogManager.handleException(logName, e);
    }
}

/**
 * Order matters. MENU_SHORTCUTS must be read before labels are built. rebuildIndex creates the
 * components that rebuildMenu(true, false) fills, with enabled flags reset to their defaults.
 * rebuildMenu puts the menus into this popup, then separators are tidied. A null item list
 * throws, and the exception is only printed.
 */
public final void initialize()
{
    try
    {
        this.useLocalizedLabels = ConfigStore.getBoolean(DocumentParameters.MENU_SHORTCUTS, logName);

        //init menus
        buttons = context.getMenuItems(resourceId);

        // rebuildMenu calls rebuildIndex again; that second pass creates nothing new because the
        // components made here already exist.
        rebuildIndex();
        rebuildMenu(true, false);
        // The static separator pass runs on the popup's own items, after addTopMenus has filled
        // it.
        removeDuplicateSeparators(this);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

/**
 * The popup holds the menus (entries of resourceId 1) that are shown; their entries are in them,
 * put there by rebuildMenu.
 */
private final void addTopMenus()
{
    // Reads buttons without a null check; rebuildMenu only calls it after checking.
    for (int i=0; i<buttons.length; i++)
    {
        if (buttons[i].resourceId == MENU_RESOURCE && buttons[i].isVisible())
        {
            // addItemTo with toThis false adds the entry's menu to this popup, and its client
            // level check skips menus barred at the current level.
            this.addItemTo(buttons[i].id, false, false, null);
        }
    }
}

/**
 * Handles clicks on the page checkboxes built by buildColorItems. Each click flips the page's
 * selection in the host document based on the document's own state, not on the checkbox state
 * carried by the event.
 */
class ItemChangeListener implements ItemListener
{
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() instanceof BasicCheckboxMenuItem)
        {
            // The action command holds the one-based page number; -1 is the fallback for a
            // non-numeric command, which is then ignored.
            String id = ((BasicCheckboxMenuItem)e.getSource()).getActionCommand().toLowerCase();
            int cPage = -1;
            if (id != null)
            {
                cPage = GeneralUtil.parseIntOrDefault(id, -1);
            }

            // Any non-negative number is passed on, so the document receives the one-based page
            // number as its page argument.
            if (cPage >= 0)
            {
                if (host.getDocument().isColorSelected(cPage))
                {
                    host.getDocument().deselectColor(cPage);
                }
                else
                {
                    host.getDocument().selectColor(cPage);
                }
            }
        }
    }
}

}
