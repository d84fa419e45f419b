/*
 * Turns mouse activity on one component into hover-start and hover-end AnnotationEvents. Entering
 * the component starts a HoverTask thread that sleeps for Environment.hoverDelay and then, on the
 * AWT event thread, dispatches action type 1 if the pointer is still inside and not pressed. Later
 * exits, presses and releases, or moves and drags outside the repeat delay after a hover starts,
 * dispatch action type 2 to end it. The hover flag and timestamps are static, so all dispatcher
 * instances share them.
 */
package ji.v1event;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import app.awt.LoggingThread;
import app.image.ImagePanel;
import app.util.Environment;
import ji.v1base.BasePanel;
import ji.v1base.JiPanel;
import valritor.util.StringUtil;

public class MouseEventDispatcher implements MouseListener, MouseMotionListener {

    /**
     * Static, so a hover started on one component is ended by the next qualifying event on any
     * dispatcher.
     */
    static boolean hoverFired = false;

    static long enterTime = 0L;
    static long exitTime = 0L;
    /**
     * Time the current hover fired. With a repeatDelay of 500 and a hover at t=1000, a move at
     * 1300 is ignored and one at 1600 ends the hover.
     */
    static long lastEventTime = 0L;

    Component component = null;

    /**
     * inside and pressed are read on the event thread after the hover delay to decide whether a
     * hover may still start.
     */
    boolean inside = false;
    /**
     * Cleared only on exit, so after a press or drag no hover starts until the pointer leaves and
     * re-enters.
     */
    boolean pressed = false;
    /**
     * Holds MouseActionListeners in registration order, with no duplicates.
     */
    private List listeners = new ArrayList();

    /**
     * Non-null while a hover task is pending, which blocks a second one from starting.
     */
    LoggingThread hoverTask = null;

    final TextSource textSource;

    /**
     * Updated by every event, so the hover start uses where the pointer rests after the delay
     * rather than the entry point.
     */
    Point lastPoint = new Point(0, 0);

    private String name = null;

    ImagePanel canvas = null;

    public MouseEventDispatcher(String name, JiPanel c) {
        this(name, c, null);
    }

    public MouseEventDispatcher(String name, BasePanel c) {
        this(name, c, null);
    }

    /**
     * Registers itself on the component at once; dispose removes both registrations.
     */
    public MouseEventDispatcher(String name, Component c, TextSource textSource) {
        this.component = c;
        this.name = name;
        this.textSource = textSource;
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }

    public void mouseEntered(MouseEvent e) {
        inside = true;
        enterTime = System.currentTimeMillis();
        startHoverTask(e);
    }

    /**
     * Exit passes reset, which skips the repeat-delay check, so it always ends an active hover.
     */
    public void mouseExited(MouseEvent e) {
        inside = false;
        pressed = false;
        exitTime = System.currentTimeMillis();
        handleEvent(e, true);
    }

    public void mouseReleased(MouseEvent e) {
        handleEvent(e, true);
    }

    public void mousePressed(MouseEvent e) {
        pressed = true;
        handleEvent(e, true);
    }

    public void mouseDragged(MouseEvent e) {
        pressed = true;
        handleEvent(e, false);
    }

    public void mouseMoved(MouseEvent e) {
        handleEvent(e, false);
    }

    /**
     * Clicks need no handling of their own, since the press and release already end any hover.
     */
    public void mouseClicked(MouseEvent e) {
    }

    // Ends an active hover; plain moves are ignored until the repeat delay has passed.
    private final void handleEvent(MouseEvent e, boolean reset) {
        try {
            lastPoint = e.getPoint();
            if (!reset && (System.currentTimeMillis() - lastEventTime < Environment.repeatDelay))
                return;

            if (hoverFired) {
                hoverFired = false;
                // Clearing the timestamp means moves after a hover ends are not held back by the
                // repeat delay.
                lastEventTime = 0;
                Point p = e.getPoint();
                dispatch(new AnnotationEvent(e.getSource(), 2, p.x, p.y, textSource, true, name));
            }
        }
        catch (Exception ex) {
        }

    }

    private final void startHoverTask(MouseEvent e) {
        try {
            lastPoint = e.getPoint();
            // A task starts only when no hover is showing, none is pending, and the pointer is
            // inside and not pressed.
            if (!hoverFired && !hoverFired && hoverTask == null && inside && !pressed) {
                hoverTask = new LoggingThread(name, new HoverTask(e));
                hoverTask.start();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Listeners run in registration order and are skipped once one consumes the event; the canvas
     * is updated either way.
     */
    public void dispatch(AnnotationEvent e) {
        if (listeners != null)
            for (int i = 0; i < listeners.size(); i++)
                if (!e.isConsumed())
                    ((MouseActionListener) listeners.get(i)).onMouseAction(e);
        // The canvas shows the tip of a hover that starts and drops it when the hover ends.
        if (canvas != null && e.getActionType() == 1)
            canvas.showToolTip(e.getTipText());
        else if (canvas != null)
            canvas.setToolTipMessage(null);
    }

    /**
     * The canvas that also shows the tips of this component's hovers.
     */
    public void setCanvas(ImagePanel canvas) {
        this.canvas = canvas;
    }

    /**
     * Detaches from the component and drops all listeners; the component reference is cleared
     * afterwards.
     */
    public void dispose() {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        component = null;
        listeners.clear();
    }

    public void addListener(MouseActionListener l) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeListener(MouseActionListener l) {
        listeners.remove(l);
    }

    // Waits the hover delay, then starts a hover if the pointer is still inside and not pressed.
    class HoverTask implements Runnable {

        /**
         * The component that was entered, used as the source of the hover-start event.
         */
        Object source = null;

        public HoverTask(MouseEvent e) {
            source = e.getSource();
        }

        public final void run() {
            try {
                // Sleeps on the task's own thread; the hover decision is posted to the event
                // thread, where inside, pressed and lastPoint are read.
                StringUtil.sleepWithLog(Environment.hoverDelay, 104, name);
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            if (inside && !pressed) {
                                hoverFired = true;
                                lastEventTime = System.currentTimeMillis();
                                dispatch(new AnnotationEvent(source, 1, lastPoint.x, lastPoint.y, textSource, true, name));
                            }
                        }
                        catch (Exception ex) {
                        }
                        finally {
                            // Cleared on the event thread, where entries start tasks, so that the
                            // next mouse entry can start a new task only after this one ended.
                            hoverTask = null;
                        }
                    }
                });
            }
            catch (Exception ex) {
                // If sleeping or posting fails, the task slot is freed here so later entries can
                // start a new task.
                hoverTask = null;
            }
        }
    }
}
