package ji.fileio;

/**
 * LockStrategy is provided to allow implementation
 * of different methods of obtaining path-based mutually-exclusive
 * file locks.
 */
public interface LockStrategy {
    /**
     * Lock a file
     * @return true if the file was successfully locked
     * @throws Exception everything
     */
    public boolean lock() throws Exception;

    /**
     * Unlock a file after obtaining a lock
     * @return true if the file was successfully unlocked
     */
    public boolean unlock();

    /**
     * Determine if a file is locked
     * @return boolean true if locked
     * @throws Exception  everything
     */
    public boolean isLocked() throws Exception;
}
