package ji.v1event;

import java.util.EventListener;

/**
 * What a view is passed as when the connection loader opens a URL. No member is called through it
 * yet.
 */
public interface ProgressListener extends EventListener {}
