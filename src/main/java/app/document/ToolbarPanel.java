package app.document;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import app.awt.ObjectList;
import app.util.Environment;
import ji.v1base.BasePanel;

import valritor.logging.jiLogManager;

/**
 * The document's toolbar strip above the view. The viewer it is set to receives its actions. Its
 * height is that of its tallest control, with a 2-pixel margin above and below; with no controls
 * it takes no room.
 */
public class ToolbarPanel extends BasePanel {

    private DocumentViewer viewer = null;

    private ObjectList listeners = null;

    private boolean darkMode = false;

    private int mode = 0;

    public ToolbarPanel(String name, DocumentViewer viewer) {
        super(name);
        setLayout(null);
        setViewer(viewer);
    }

    /**
     * The viewer the toolbar serves; it is also the listener of the toolbar's actions.
     */
    public void setViewer(DocumentViewer viewer) {
        if (this.viewer != null) {
            removeListener((ActionListener) this.viewer);
        }
        this.viewer = viewer;
        if (viewer != null) {
            if (listeners == null) {
                listeners = new ObjectList("jiToolbar1", 2);
            }
            if (!listeners.contains(viewer)) {
                listeners.add(viewer);
            }
        }
    }

    /**
     * Whether the toolbar serves the viewer.
     */
    public boolean accepts(DocumentViewer viewer) {
        return viewer != null && viewer == this.viewer;
    }

    public void removeListener(ActionListener l) {
        if (listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Dark mode takes the theme's toolbar colour darkened; light mode the toolbar colour as it is.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        try {
            Color c = Environment.getTheme(nameKey).getToolbarColor();
            if (c != null) {
                setBackground(darkMode ? Environment.getTheme(nameKey).getDarkerColor(c) : c);
            }
        } catch (Exception e) {
            jiLogManager.handleException(nameKey, e);
        }
        repaint();
    }

    /**
     * The view mode (0 to 6) the toolbar's controls are shown for.
     */
    public void setMode(int mode) {
        this.mode = mode;
        repaint();
    }

    public int getBarHeight() {
        int height = 0;
        Component[] controls = getComponents();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].isVisible()) {
                height = Math.max(height, controls[i].getPreferredSize().height);
            }
        }
        return height > 0 ? height + 4 : 0;
    }

    /**
     * Drops the controls and listeners.
     */
    public void dispose() {
        removeAll();
        if (listeners != null) {
            listeners.clear();
        }
        viewer = null;
        dispose3();
    }
}
