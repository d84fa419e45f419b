package ji.fileio;

import java.util.prefs.Preferences;

/**
 * Choices a user keeps from one run to the next, in the user's preferences under the name given,
 * beside the settings of AppletBounds: whether the page range hint of printing was shown.
 */
public class SettingsStore
{
    private static final String HINT_SHOWN = "printHintShown";

    private Preferences store;

    public SettingsStore(String name)
    {
        store = Preferences.userNodeForPackage(SettingsStore.class).node(name);
    }

    /**
     * @return whether the hint was shown, fallback when nothing is stored.
     */
    public boolean isHintShown(boolean fallback)
    {
        return store.getBoolean(HINT_SHOWN, fallback);
    }

    /**
     * Keeps the answer; it is written out when the program ends.
     */
    public void setHintShown(boolean shown)
    {
        store.putBoolean(HINT_SHOWN, shown);
    }
}
