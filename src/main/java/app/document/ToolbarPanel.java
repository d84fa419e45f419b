package app.document;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.awt.ObjectList;
import app.graphic.ActionSource;
import app.graphic.ToolbarItem;
import app.util.GeneralUtil;
import app.util.Environment;
import ji.v1base.BasePanel;

import valritor.logging.jiLogManager;

/**
 * The document's toolbar strip above the view. The viewer it is set to receives its actions. Its
 * height is that of its tallest control, with a 2-pixel margin above and below; with no controls
 * it takes no room.
 */
public class ToolbarPanel extends BasePanel implements ji.v1event.ActionHandlerListener {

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

    /**
     * The toolbar's controls become the buttons of items (ToolbarBuilder's rows) that are shown
     * at the client level: spacers as gaps, a springy one taking the free room. A button's
     * command is its item's id; a click sends it to the viewer.
     */
    public void setItems(ToolbarItem[] items) {
        removeAll();
        int level = GeneralUtil.getClientLevel();
        for (int i = 0; items != null && i < items.length; i++) {
            ToolbarItem item = items[i];
            if (item == null || item.id == null || !item.isVisible() || !item.operModes[level]) {
                continue;
            }
            boolean gap = item.id.startsWith("spacer") || item.springy;
            ActionSource button = new ActionSource(item.id, item.resourceIndex, 1, 2, item.toggle, false, item.springy, gap,
                    item.initState, item.helpRaised, item.helpInset, 0, item.custom, item.customImage1,
                    item.customImage2, item.custom, item.color, item.fillColor, nameKey);
            button.setName(item.id);
            if (!gap) {
                button.addActionHandler(this);
            }
            item.button = button;
            add(button);
        }
        invalidate();
    }

    /**
     * A button was clicked: its command goes to the listeners (the viewer).
     */
    public void handleAction(ji.v1event.MoveEvent e) {
        String command = ((Component) e.getSource()).getName();
        Object[] targets = listeners == null ? new Object[0] : listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            ((ActionListener) targets[i]).actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
                    command));
        }
    }

    /**
     * The gap a spacer leaves: spacersmall 4, spacerlarge 16, the others 8 pixels.
     */
    private static int gapOf(Component c) {
        String id = c.getName();
        return "spacersmall".equals(id) ? 4 : "spacerlarge".equals(id) ? 16 : 8;
    }

    /**
     * Buttons in a row from the left, 2 pixels from the top; a springy spacer takes the room the
     * row leaves.
     */
    public void doLayout() {
        Component[] controls = getComponents();
        int used = 0;
        int springs = 0;
        for (int i = 0; i < controls.length; i++) {
            if ("springy".equals(controls[i].getName())) {
                springs++;
            } else {
                used += isGap(controls[i]) ? gapOf(controls[i]) : controls[i].getPreferredSize().width;
            }
        }
        int spring = springs == 0 ? 0 : Math.max(0, getSize().width - used) / springs;
        int x = 0;
        for (int i = 0; i < controls.length; i++) {
            Dimension d = controls[i].getPreferredSize();
            int w = "springy".equals(controls[i].getName()) ? spring : isGap(controls[i]) ? gapOf(controls[i]) : d.width;
            controls[i].setBounds(x, 2, w, d.height);
            x += w;
        }
    }

    private static boolean isGap(Component c) {
        String id = c.getName();
        return id != null && (id.startsWith("spacer") || id.startsWith("springy"));
    }

    /**
     * The bar paints as a plain panel, so its buttons are drawn on it.
     */
    public boolean isCustomPaint() {
        return true;
    }

    public Dimension getPreferredSize() {
        int width = 0;
        Component[] controls = getComponents();
        for (int i = 0; i < controls.length; i++) {
            width += isGap(controls[i]) ? gapOf(controls[i]) : controls[i].getPreferredSize().width;
        }
        return new Dimension(width, getBarHeight());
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
