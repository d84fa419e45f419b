package ji.v1event;

import java.util.EventListener;

/**
 * What a view is passed as when the connection loader fetches a page by URL; PagedImageView
 * implements it. No member is called through it yet.
 */
public interface ChangeListener extends EventListener {}
