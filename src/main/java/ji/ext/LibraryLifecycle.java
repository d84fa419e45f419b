package ji.ext;

/**
 * A native library that is checked before use and released afterwards.
 */
public interface LibraryLifecycle
  {
    /**
     * Checks that the library is loaded and usable with the given arguments.
     */
    public boolean isLibraryOK(Object[] args, String logName) throws Exception;

    /**
     * Releases what the library holds for the given log name.
     */
    public boolean releaseResources(String logName) throws Exception;
  }
