/*
 * An AWT panel that registers itself with the shared Environment under a name key, paints a
 * StyledBorder decoration instead of default AWT painting, and relays PanelEvents to its
 * registered receivers. Wheel input follows one path: addEventListener lazily creates a
 * MouseWheelHelper with this panel as its receiver, events arrive through onEvent, and fireEvent
 * passes them to each receiver under a lock shared by all instances. When mouse listening is on, a
 * press held past the hold window without a release, drag or exit produces a synthetic release for
 * the recorded mouse listeners. dispose3 undoes the registrations, at most once.
 */
package ji.v1base;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.graphic.GraphicsUtil;
import app.graphic.Indicator;
import app.graphic.StyledBorder;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1event.Controller;
import ji.v1event.EventReceiver;
import ji.v1event.MouseEventDispatcher;
import ji.v1event.MouseWheelHelper;
import ji.v1event.OptionSource;
import ji.v1event.PanelEvent;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class BasePanel extends Panel implements OptionSource, KeyListener,
       EventReceiver {
    Controller controller;

    /**
     * Supplies insets, background fill, border and outline colours; every paint path and the
     * border-colour accessors delegate to it.
     */
    private StyledBorder decoration = new StyledBorder();
    /**
     * Guards paintContents and update against re-entry; paintContents resets it to false in its
     * finally block.
     */
    private boolean painting = false;
    private Insets customInsets = null;
    private boolean highlighted = false;

    private boolean disposed = false;
    private ObjectList extraListenersA = null;
    private ObjectList extraListenersB = null;

    /**
     * Non-null while a PressTask thread runs; startPressTimer starts no second thread until the
     * task clears it.
     */
    private LoggingThread pressTimer = null;
    /**
     * Set by release, exit, drag or setMouseListening, and polled by PressTask so the wait ends
     * without firing.
     */
    private boolean pressReleased = false;
    private MouseHandler mouseHandler = null;
    private MouseEventDispatcher cleanup = null;
    /**
     * Hold window multiplier: PressTask polls holdSeconds * 7 times.
     */
    private int holdSeconds = 1;
    /**
     * Holds only the listeners added while mouseListening was true; these receive the synthetic
     * releases.
     */
    private ObjectList mouseReleaseListeners = null;
    private ObjectList eventListeners = null;
    private boolean mouseListening = false;

    private boolean enabledFlag = true;
    private int pendingCount = 0;

    /**
     * Shared by all instances; the name-only and name-plus-layout constructors increment it to
     * build the default component key.
     */
    private static int instanceCount = 0;
    private String componentKey = null;
    private boolean wantsFocus = false;
    private MouseWheelHelper wheelHelper = null;

    private String label = null;

    private boolean paintEnabled = true;
    protected String nameKey;

    /**
     * Static, so fireEvent delivery is serialized across every BasePanel, not per panel.
     */
    private static Object paintLock = new Object();

    /**
     * True when the theme has a named colour for this panel's key; for an Indicator subclass this
     * switches painting to the gradient and makes isOpaque return false.
     */
    protected boolean configured = false;

    public BasePanel(String name) {
        instanceCount++;
        // Decimal count string, so the third panel built this way gets the key "3".
        componentKey = "" + instanceCount;
        setAuthor(name);
    }

    /**
     * Leaves instanceCount alone, so componentKey stays null until setComponentKey is called.
     */
    public BasePanel(String author, boolean allowSubtypes) {
        setAuthor(author);
    }

    public BasePanel(String name, LayoutManager layout) {
        instanceCount++;
        componentKey = "" + instanceCount;
        setAuthor(name);
        // The layout is installed after setAuthor, so registration and listener setup run first.
        super.setLayout(layout);
    }

    public void setPaintEnabled(boolean flag) {
        paintEnabled = flag;
    }

    public String getLabel2() {
        return label;
    }

    public Controller getOption() {
        return controller;
    }

    public void setOption(Controller option) {
        controller = option;
    }

    public void onEvent(PanelEvent event) {
        fireEvent(event);
    }

    /**
     * Sets the decoration's outline colour and repaints; any exception from either step is
     * dropped.
     */
    public final void setFillColor(Color fillColor) {
        try {
            decoration.setOutlineColor(fillColor);
            repaint();
        } catch (Exception e) {}
    }

    public void setComponentKey(String key) {
        componentKey = key;
    }

    /**
     * Returns the component key, not the name passed to the constructor.
     */
    public String getAuthor() {
        return componentKey;
    }

    protected String getDocumentId() {
        return nameKey;
    }

    public boolean isOpaque() {
        // False only for a configured Indicator, which paints a full-size gradient; every other
        // panel reports itself opaque.
        return (!configured || !(this instanceof Indicator));
    }

    /**
     * Records the name key and registers with Environment; listener wiring and the theme lookup
     * for configured run only when GeneralUtil.initColorNames() returns false. Any Throwable is
     * handed to the log manager instead of leaving the constructor.
     */
    private void setAuthor(String name) {
        try {
            nameKey = name;
            Environment.registerPanel(this, name);

            if (!GeneralUtil.initColorNames()) {
                Environment.addPanel(name, this);

                GeneralUtil.attachKeyListener(name, this);
                GeneralUtil.addMouseListeners(this);
                addKeyListener(this);

                configured = Environment.getTheme(name).isNamedColorSet(name);
            }
        } catch (Throwable t) {
            jiLogManager.handleException(name, t);
        }
    }

    private final void initWheelHelper(String name) {
        try {
            if (wheelHelper == null) {
                wheelHelper = new MouseWheelHelper(this, name);
            }
        } catch (Exception e) {}
    }

    public void removeSelfKeyListener() {
        removeKeyListener(this);
    }

    public void setEnabled(boolean flag) {
        // Acts only on a real change; when disabling, focus that Environment records for this
        // panel is cleared.
        if (enabledFlag != flag) {
            enabledFlag = flag;

            super.setEnabled(flag);
            if (!flag) {
                if (Environment.isFocusOwner(nameKey, this)) {
                    Environment.clearFocus(nameKey);
                }
            }
        }
    }

    public void setCustomInsets(Insets custom) {
        // Copies the four values, so later changes to the caller's Insets have no effect here; a
        // null argument throws and is not caught.
        customInsets = new Insets(custom.top, custom.left,
                                  custom.bottom, custom.right);
    }

    public Insets getInsets() {
        if (customInsets == null) return decoration.getInsets();
        return customInsets;
    }

    public void setDecorationType(int style) {
        try {
            if (style != decoration.getStyle()) {
                // The frame is drawn with the old style before the switch, then repaint draws the
                // new one; getGraphics returns null on a panel that is not displayable, and any
                // exception that follows is swallowed.
                decoration.paintComponentFrame(this, getGraphics());
                decoration.setStyle(style);
                repaint();
            }
        } catch (Exception e) {}
    }

    public void setBorderColor(Color color) {
        decoration.setHighlight(color);
    }

    public Color getBorderColor() {
        return decoration.getHighlight();
    }

    public Color getShadowColor() {
        return decoration.getShadow();
    }

    public void drawDecoration() {
        try {
            if (paintEnabled) decoration.fillBackground(this, getGraphics());
        } catch (Exception e) {}
    }

    public boolean isVisible() {
        return super.isVisible();
    }

    public void setVisible(boolean flag) {
        if (!GeneralUtil.initColorNames()) super.setVisible(flag);
        validate();
    }

    public void setLocation(int x, int y) {
        try {
            Point point = getLocation();
            // Skips super.setLocation when the position is unchanged, so no redundant move
            // happens.
            if (point.x != x || point.y != y) super.setLocation(x, y);
        } catch (Exception e) {}
    }

    public void paint(Graphics g) {
        // Subclasses that return true from isCustomPaint get standard container painting; the
        // default path is paintContents.
        if (isCustomPaint()) super.paint(g);
        else paintContents(g);
    }

    public void setStyleName(String name) {
    }

    protected void paintContents(Graphics g) {
        if (painting == false) {
            try {
                // The background is filled only for custom painting on an opaque panel; the
                // non-custom fill happens earlier, in update.
                if (isCustomPaint() && isOpaque()) {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                }

                // Decoration first and border last, so the border is drawn over any gradient.
                paintDecoration(g);
                decoration.paintBorder(this, g);
            } finally {
                painting = false;
            }
        }
    }

    protected void paintDecoration(Graphics g) {
        // Fills the whole size with a gradient from the theme's named shadow to its named
        // foreground for this key, passing the indicator's enabled state.
        if (this instanceof Indicator && configured) {
            GraphicsUtil.fillGradient(g, new Rectangle(getSize()),
                Environment.getTheme(nameKey).getNamedShadow(nameKey),
                Environment.getTheme(nameKey).getNamedForeground(nameKey),
                ((Indicator)this).isEnabled());
        }
    }

    public void update(Graphics g) {
        if (painting == false) {
            try {
                // Non-custom panels bypass paint: the decoration fills the background only if
                // paintEnabled, then paintContents draws directly.
                if (isCustomPaint()) super.update(g);
                else {
                    if (paintEnabled) decoration.fillBackground(this, g);
                    paintContents(g);
                }
            } catch (Exception e) {}
        }
    }

    public void setWantsFocus(boolean flag) {
        wantsFocus = flag;
    }

    public boolean isActive() {
        return wantsFocus;
    }

    public void setHighlighted(boolean flag) {
        highlighted = flag;
        // Mirrored into Environment so its highlight registry matches what isReady returns.
        Environment.setHighlighted(nameKey, this, flag);
    }

    public boolean isReady() {
        return highlighted;
    }

    public void transferFocus() {

    }

    public void releaseWheelHelper() {
        try {
            if (wheelHelper != null) {
                wheelHelper.removeListener(this);
                // Cleared so a later addEventListener builds a fresh helper and a repeated call
                // does nothing.
                wheelHelper = null;
            }
        } catch (Exception e) {}
    }

    public void dispose3() {
        // disposed is set before the listeners are detached, so a second call skips the whole
        // teardown.
        if (!disposed) {
            // removeNotify is called only when PlatformInfo.isJava15OrLater reports false for this
            // key.
            if (!PlatformInfo.isJava15OrLater(nameKey)) removeNotify();
            disposed = true;
            // Also sets pressReleased, so a waiting PressTask stops without firing.
            setMouseListening(false);
            releaseWheelHelper();
            removeKeyListener(this);
            Environment.removePanel(nameKey, this);

            GeneralUtil.detachKeyListener(nameKey, this);
            GeneralUtil.detachMouseHandlers(this);

            if (cleanup != null) {
                cleanup.dispose();
                cleanup = null;
            }

            // The lists are emptied but kept, so later fire calls deliver nothing.
            if (extraListenersA != null) extraListenersA.clear();
            if (extraListenersB != null) extraListenersB.clear();
            if (mouseReleaseListeners != null) mouseReleaseListeners.clear();
            if (eventListeners != null) eventListeners.clear();

            Environment.setHighlighted(nameKey, this, false);
        }
    }

    public void finalize() {

    }

    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}

    public void setMouseListening(boolean flag) {
        // Outside the platform that isMacJava11Cached reports, this returns at once, so
        // mouseListening stays false and no press timer ever starts.
        if (!PlatformInfo.isMacJava11Cached()) return;

        // Marked before any change so a PressTask already waiting ends without sending its
        // release.
        markReleased();

        mouseListening = flag;

        if (flag) {
            // At most one handler is added; calling super keeps the handler out of
            // mouseReleaseListeners.
            if (mouseHandler == null) {
                mouseHandler = new MouseHandler();
                super.addMouseListener(mouseHandler);
                super.addMouseMotionListener(mouseHandler);
            }
        } else {
            if (mouseHandler != null) {
                super.removeMouseListener(mouseHandler);
                super.removeMouseMotionListener(mouseHandler);
                mouseHandler = null;
            }
        }
    }

    protected final void fireMouseReleased(MouseEvent e) {
        if (mouseReleaseListeners == null) return;
        for (int i = 0; i < mouseReleaseListeners.size(); i++) {
            ((MouseListener)(mouseReleaseListeners.get(i))).mouseReleased(e);
        }
    }

    public void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        // Listeners added before listening was switched on are not recorded and get no synthetic
        // releases; duplicates are skipped.
        if (mouseListening) {
            if (mouseReleaseListeners == null) {
                mouseReleaseListeners = new ObjectList("jiPanel1", 2);
            }
            if (!mouseReleaseListeners.contains(l)) {
                mouseReleaseListeners.add(l);
            }
        }
    }

    public void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);
        if (mouseReleaseListeners != null && mouseReleaseListeners.contains(l)) {
            mouseReleaseListeners.remove(l);
        }
    }

    protected final void fireEvent(PanelEvent event) {
        // Receivers run while the static lock is held, so one that blocks stalls delivery for
        // every panel.
        synchronized (paintLock) {
            if (eventListeners == null) return;
            for (int i = 0; i < eventListeners.size(); i++) {
                ((EventReceiver)(eventListeners.get(i)))
                    .onEvent(event);
            }
        }
    }

    public void addEventListener(EventReceiver l, String name) {
        // Nothing is registered when GeneralUtil.initColorNames() returns true; otherwise the
        // wheel helper is created on the first call with that call's name, and later names are
        // ignored.
        if (!GeneralUtil.initColorNames()) {
            initWheelHelper(name);
            if (eventListeners == null) {
                eventListeners = new ObjectList("jiPanel1mwl", 2);
            }
            if (!eventListeners.contains(l)) {
                eventListeners.add(l);
            }
        }
    }

    public void removeEventListener(EventReceiver l) {
        if (eventListeners != null && eventListeners.contains(l)) {
            eventListeners.remove(l);
        }
    }

    private void startPressTimer(MouseEvent e) {
        try {
            // A second press while a task is still waiting is ignored.
            if (pressTimer == null) {
                // Reset before the thread starts so a release from an earlier press does not end
                // the new wait at once.
                pressReleased = false;

                pressTimer = new LoggingThread(
                    nameKey, new PressTask(this, e));
                pressTimer.start();
            }
        } catch (Exception exc) {}
    }

    private void markReleased() {
        pressReleased = true;
    }

    public boolean isCustomPaint() {
        return false;
    }

    class MouseHandler extends MouseAdapter implements MouseMotionListener {
        public void mouseEntered(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) { BasePanel.this.markReleased(); }
        public void mouseExited(MouseEvent e) { BasePanel.this.markReleased(); }
        public void mousePressed(MouseEvent e) { BasePanel.this.startPressTimer(e); }
        public void mouseDragged(MouseEvent e) { BasePanel.this.markReleased(); }
        public void mouseMoved(MouseEvent e) {}
    }

    class PressTask implements Runnable {
        Component source = null;
        MouseEvent pressEvent = null;

        public PressTask(Component source, MouseEvent pressEvent) {
            this.source = source;
            this.pressEvent = pressEvent;
        }

        public final void run() {
            int timeUsed = 0;
            // With holdSeconds 1 the limit is 7, so the loop waits at most seven 100 ms sleeps,
            // about 0.7 s.
            int limit = holdSeconds * 7;

            // Polls every 100 ms; if the press is still held after the limit,
            // a synthetic release event goes to the release listeners.
            while (!pressReleased && timeUsed < limit) {
                StringUtil.sleepWithLog(100, 48, nameKey);
                timeUsed++;
            }

            // Rechecks pressReleased, so a release arriving during the last sleep cancels the
            // synthetic event.
            if (timeUsed >= limit && !pressReleased) {
                Point point = pressEvent.getPoint();
                // Event time 0, BUTTON2_MASK modifiers, click count 1 and popupTrigger true, at
                // the original press point.
                fireMouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED,
                    0, MouseEvent.BUTTON2_MASK, point.x, point.y,
                    1, true));
            }

            // Cleared last so the next press can start a new timer.
            pressTimer = null;
            source = null;
            pressEvent = null;
        }
    }
}
