package ji.applet.support;

import ji.ext.Callback;

/**
 * Interface definition for shutdown targets.
 */

public interface ShutdownTarget
  {
    /**
     * Check if this type of shutdown target is supported and can be installed.
     */

    public boolean isSupported();

    /**
     * Set a callback closure which is to be called upon dispose().
     */

    public void setCallback(Callback callback);

    /**
     * Drops the references to the host page without running the dispose callback.
     */
    public void detach();

    public void dispose();

    /**
     * Set the shutting down flag of this shutdown target
     */

    public void setShuttingDown(boolean b);
  }
