/*
 * Listener contract for receiving NavigationEvent notifications through onNavigation.
 */
package ji.v1event;

import java.util.EventListener;

public interface NavigationListener extends EventListener {
    void onNavigation(NavigationEvent e);
}
