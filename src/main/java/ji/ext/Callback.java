package ji.ext;

/**
 * Closure a shutdown target runs once, when it is disposed.
 */
public interface Callback
  {
    public void onDispose();
  }
