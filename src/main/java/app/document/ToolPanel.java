/*
 * Hosts one SearchBox, positions it by hand and forwards most settings to it. The constructor
 * builds the box with the title and viewer and registers the viewer as its ClickListener. Each
 * setBounds call lays the box out again, inset more when the panel is wider than tall. Painting
 * draws a one-pixel highlight and shadow frame filled with the background, using theme colours
 * looked up by title. After dispose3 the methods that reach the box do nothing, and isCollapsed
 * returns false.
 */
package app.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import app.awt.ObjectList;
import app.awt.SearchBox;
import app.util.Environment;
import ji.v1base.BasePanel;
import ji.v1event.ClickListener;
import ji.v1event.NavigationListener;

import valritor.logging.jiLogManager;

public class ToolPanel extends BasePanel {

    /**
     * Also the key for theme lookups and the tag passed with logged exceptions.
     */
    private String title = null;

    /**
     * Null if construction failed before it was made and after dispose3; every use checks for
     * null.
     */
    private SearchBox bar;

    /**
     * Created on the first addListener and holds each listener at most once.
     */
    private ObjectList actionListeners;

    private boolean enabled = false;

    private DocumentViewer document = null;

    public ToolPanel(String title, DocumentViewer document) {
        super(title);
        this.document = document;
        // Failures while building the box are logged, not thrown, including a viewer that is not a
        // ClickListener; the panel then exists with no box or an unadded one.
        try {
            this.title = title;
            // With no layout manager, the box is placed only by layoutBar.
            this.setLayout(null);
            super.setDecorationType(0);
            this.bar = new SearchBox(title, document);
            this.bar.addListener((ClickListener)document);
            this.add(this.bar);
        } catch (Exception ex) {
            jiLogManager.handleException(title, ex);
        }
    }

    public void setValue(String label, boolean flagged) {
        if (this.bar != null) {
            this.bar.setText(label, flagged);
        }
    }

    public void resetBar() {
        if (this.bar != null) {
            this.bar.reset();
        }
    }

    public final void setPanelEnabled(boolean state) {
        this.enabled = state;
    }

    /**
     * The viewer the search strip reports to.
     */
    public final void setViewer(DocumentViewer document) {
        // Only this field changes; the listener the constructor added to the box is not replaced.
        this.document = document;
    }

    /**
     * Dark mode takes the theme's toolbar colour darkened; light mode the toolbar colour as it is.
     */
    public final void setDarkMode(boolean darkMode) {
        try {
            Color c = Environment.getTheme(this.title).getToolbarColor();
            // With no toolbar colour the background stays as it was, but the panel is still
            // repainted.
            if (c != null) {
                this.setBackground(darkMode ? Environment.getTheme(this.title).getDarkerColor(c) : c);
            }
            this.repaint();
        } catch (Exception ex) {
            jiLogManager.handleException(this.title, ex);
        }
    }

    /**
     * Frees the panel as dispose3 does.
     */
    public final void dispose() {
        this.dispose3();
    }

    @Override
    public final void dispose3() {
        this.document = null;
        // The box is detached and disposed before super.dispose3, and its errors are swallowed so
        // the parent's cleanup always runs; nulling bar turns later calls into no-ops.
        try {
            if (this.bar != null) {
                this.remove(this.bar);
                this.bar.dispose3();
                this.bar = null;
            }
        } catch (Exception ex) {
        }

        super.dispose3();
    }

    public final void removeListener(ActionListener l) {
        // Does nothing before the first addListener.
        if (this.actionListeners != null && this.actionListeners.contains(l)) {
            this.actionListeners.remove(l);
        }

    }

    public final void addListener(ActionListener l) {
        if (this.actionListeners == null) {
            this.actionListeners = new ObjectList("jiImageButton1", 2);
        }

        // Adding the same listener twice has no effect.
        if (!this.actionListeners.contains(l)) {
            this.actionListeners.add(l);
        }

    }

    @Override
    public void paintContents(Graphics g) {
        try {
            // Drawing errors are dropped so painting never throws.
            this.drawBorder(g);
        } catch (Exception ex) {
        }

    }

    @Override
    public void paint(Graphics g) {
        try {
            super.paint(g);
            // With custom paint on, the border is left out.
            if (!this.isCustomPaint()) {
                this.drawBorder(g);
            }
        } catch (Exception ex) {
        }

    }

    public void drawBorder(Graphics g) {
        try {
            // Panels under 10 pixels wide get no border. Highlight goes on the left and top edges
            // and shadow on the right and bottom, then the inside is filled, leaving a one-pixel
            // frame; for a 100 by 30 panel the fill is 98 by 28 at 1,1.
            Dimension d = this.getSize();
            if (d.width < 10) {
                return;
            }

            Color shadow = Environment.getTheme(this.title).getShadowColor();
            g.setColor(Environment.getTheme(this.title).getHighlightColor());
            g.drawLine(0, 0, 0, d.height);
            g.drawLine(0, 0, d.width, 0);
            g.setColor(shadow);
            g.drawLine(d.width - 1, 0, d.width - 1, d.height);
            g.drawLine(0, d.height - 1, d.width, d.height - 1);
            g.setColor(this.getBackground());
            g.fillRect(1, 1, d.width - 2, d.height - 2);
        } catch (Exception ex) {
        }

    }

    @Override
    public final void setBounds(Rectangle r) {
        // Both setBounds forms lay out the box again, so it follows every resize.
        super.setBounds(r);
        this.layoutBar();
    }

    @Override
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        this.layoutBar();
    }

    private final boolean isWide() {
        // Wider than tall counts as wide, and failing to read the size counts as wide too.
        try {
            Dimension e = this.getSize();
            return e.width > e.height;
        } catch (Exception ex) {
            return true;
        }
    }

    private final void layoutBar() {
        try {
            // Wide panels inset the box 5 at left and top and 6 at right, so at width 300 it is
            // 289 wide; narrow panels inset it 1 on each side, so at width 40 it is 38 wide. The
            // box always takes its preferred height.
            Dimension d = this.getSize();
            if (this.isWide()) {
                int x = 5;
                int y = 5;
                if (this.bar != null) {
                    Environment.applyBounds(this.bar, x, y, d.width - 5 - 6, this.bar.getPreferredSize().height);
                }
            } else {
                int x1 = 1;
                int y1 = 1;
                if (this.bar != null) {
                    Environment.applyBounds(this.bar, x1, y1, d.width - 2, this.bar.getPreferredSize().height);
                }
            }
        } catch (Exception ex) {
            jiLogManager.handleException(this.title, ex);
        }

    }

    public int getBarHeight() {
        // Preferred height plus 5 above and 5 below, so 24 gives 34; without a box or with a
        // preferred height of 0 the result is 0.
        int y = 0;
        if (this.bar != null) {
            y += this.bar.getPreferredSize().height;
            if (y > 0) {
                y += 5;
                y += 5;
            }
        }

        return y;
    }

    public void setScrollPosition(double first) {
        if (this.bar != null) {
            // The cast drops the fraction, so 3.9 passes 3.
            this.bar.showSuggestion((int)first);
        }

    }

    public final void setLocked(boolean state) {
        if (this.bar != null) {
            // setLocked, setHighlighted2 and setPinned each pass their state to one setting of the
            // box: auto height, suggestions shown and navigation shown.
            this.bar.setAutoHeight(state);
        }

    }

    public final void setHighlighted2(boolean state) {
        if (this.bar != null) {
            this.bar.setSuggestionsVisible(state);
        }

    }

    public final void setPinned(boolean state) {
        if (this.bar != null) {
            this.bar.setNavigationVisible(state);
        }

    }

    public final void addHandler(NavigationListener l) {
        // Navigation listeners go straight to the box rather than to the list kept here; without a
        // box they are dropped.
        if (this.bar != null) {
            this.bar.addNavigationListener(l);
        }

    }

    public final void removeHandler(NavigationListener l) {
        if (this.bar != null) {
            this.bar.removeNavigationListener(l);
        }

    }

    public final boolean isCollapsed() {
        // Reports whether the box shows suggestions.
        return this.bar != null ? this.bar.isSuggestionsVisible() : false;
    }
}
