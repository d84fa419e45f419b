package ji.fileio;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The settings a user keeps from one run to the next, in the user's preferences under the name
 * given: the window bounds, the split sizes, the quick start choice, the office filter's flag and
 * resolution, the spreadsheet view options, and values looked up by key.
 */
public class AppletBounds
{
    private static final String BOUNDS = "bounds";
    private static final String SPLIT_WIDTH = "splitWidth";
    private static final String SPLIT_HEIGHT = "splitHeight";
    private static final String QUICKSTART = "quickstart";
    private static final String FLAG = "flag";
    private static final String INT = "int";
    private static final String GRIDLINES = "gridlines";
    private static final String VIEW_SHEET = "viewSheet";
    private static final String HIDDEN_CELLS = "hiddenCells";

    private Preferences store;

    public AppletBounds(String name)
    {
        store = Preferences.userNodeForPackage(AppletBounds.class).node(name);
    }

    /**
     * Writes the settings out.
     */
    public void close() throws BackingStoreException
    {
        store.flush();
    }

    // --- window bounds

    /**
     * @return the bounds saved last, or null when none are.
     */
    public Rectangle getBounds()
    {
        String[] v = store.get(BOUNDS, "").split(",");
        if (v.length != 4)
            return null;
        try {
            return new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
                    Integer.parseInt(v[3]));
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps the bounds; they are written out by close(), or when the program ends.
     */
    public void save(Rectangle bounds)
    {
        store.put(BOUNDS, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }

    // --- split sizes

    public void storeSize(Dimension size)
    {
        store.putInt(SPLIT_WIDTH, size.width);
        store.putInt(SPLIT_HEIGHT, size.height);
    }

    /**
     * @return the stored sizes, each one that is not stored taken from fallback.
     */
    public Dimension defaultSize(Dimension fallback)
    {
        return new Dimension(store.getInt(SPLIT_WIDTH, fallback.width), store.getInt(SPLIT_HEIGHT, fallback.height));
    }

    /**
     * @return the stored sizes, each at least the one in min.
     */
    public Dimension clampSize(Dimension min)
    {
        Dimension d = defaultSize(min);
        return new Dimension(Math.max(d.width, min.width), Math.max(d.height, min.height));
    }

    // --- single values

    public boolean getQuickstartPreference(boolean fallback)
    {
        return store.getBoolean(QUICKSTART, fallback);
    }

    public boolean getFlag(boolean fallback)
    {
        return store.getBoolean(FLAG, fallback);
    }

    public void setFlag(boolean flag)
    {
        store.putBoolean(FLAG, flag);
    }

    public int getInt(int fallback)
    {
        return store.getInt(INT, fallback);
    }

    public void setInt(int value)
    {
        store.putInt(INT, value);
    }

    public boolean isGridlinesOn()
    {
        return store.getBoolean(GRIDLINES, false);
    }

    public void setGridlinesOn(boolean on)
    {
        store.putBoolean(GRIDLINES, on);
    }

    public boolean isViewSheet()
    {
        return store.getBoolean(VIEW_SHEET, false);
    }

    public void setViewSheet(boolean on)
    {
        store.putBoolean(VIEW_SHEET, on);
    }

    public boolean isHiddenCellsShown()
    {
        return store.getBoolean(HIDDEN_CELLS, false);
    }

    public void setHiddenCellsShown(boolean on)
    {
        store.putBoolean(HIDDEN_CELLS, on);
    }

    // --- values by key

    /**
     * @return the value stored under key, false when none is.
     */
    public boolean getBoolean(String key)
    {
        return store.getBoolean(key, false);
    }

    /**
     * @return the value stored under key, 0 when none is.
     */
    public long getLong(String key)
    {
        return store.getLong(key, 0L);
    }
}
