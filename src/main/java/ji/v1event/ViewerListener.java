package ji.v1event;

import java.util.EventListener;

/**
 * What a view is passed as when the connection loader resolves a location. No member is called
 * through it yet.
 */
public interface ViewerListener extends EventListener {}
