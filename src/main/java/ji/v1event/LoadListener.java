package ji.v1event;

import java.util.EventListener;

/**
 * What a view is passed as when the active loader fetches a page, and what GeneralUtil passes on
 * for a panel image. No member is called through it yet.
 */
public interface LoadListener extends EventListener {}
