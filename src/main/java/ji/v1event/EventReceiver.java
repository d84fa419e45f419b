/*
 * Callback contract for receiving PanelEvents from panels and helpers.
 */
package ji.v1event;

public interface EventReceiver {
    void onEvent(PanelEvent event);
}
