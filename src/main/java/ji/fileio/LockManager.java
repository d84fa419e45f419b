package ji.fileio;

import java.io.File;

import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

/**
 * Provides global access to supported lock methods.
 * LockManager will determine the appropriate lock strategy to use
 * based upon the version of the JVM running the code.
 *
 * At a high level, if the JVM is 1.4 or newer, locking
 * will use the RandomAccessLock class, otherwise it
 * will use the SimpleFileLock class
 */
public class LockManager{
    /**
     * Returns the strategy only when lock succeeded. Null means the lock is held elsewhere, and a
     * missing strategy surfaces as an exception.
     */
    private static LockStrategy acquireLockPath(String lockFile, String logName) throws Exception {
        try{
            LockStrategy lock = createLock(lockFile, logName);
            if(lock == null)
                throw new Exception("Unable to obtain lock object");

            if (lock.lock())
                return lock;
            else
                return null;
        }
        catch(Exception ex){
            throw ex;
        }
    }

    /**
     * Picks the strategy from the running Java version. Any failure is logged and returns null.
     */
    private static LockStrategy createLock(String lockFile, String logName){
        try{
            LockStrategy lockStrat = null;
            try
            {
                // Use 1.4 locking if available, otherwise the simple locking scheme.
                if (PlatformInfo.isJavaAtLeast(1, 4)){
                    log(logName, "Using 1.4 locking");
                    lockStrat = new RandomAccessLock(lockFile, logName);
                }
                else{
                    log(logName, "Using simple locking");
                    lockStrat = new SimpleFileLock(lockFile, logName);
                }
            }
            catch (Error err)
            {
                // An Error while choosing or building the 1.4 strategy falls back to simple
                // locking.
                log(logName, "Caught error, using simple locking");
                lockStrat = new SimpleFileLock(lockFile, logName);
            }

            return lockStrat;
        }
        catch (Exception e) {
            jiLogManager.handleException(logName, e);
        }
        catch (Error e) {
            jiLogManager.handleException(logName, e);
        }
        return null;

    }

    /**
     *
     * @param logName String
     * @param msg String
     */
    private static void log(String logName, String msg) {
        if (jiLogManager.isTrace(11))
            jiLogManager.logText(logName, msg);
    }

    /**
     * Determine if a directory is locked.
     *
     * @param shareDir String
     * @param nodeid String
     * @throws Exception
     * @param logName String
     * @return boolean
     */
    public static boolean isLocked(String shareDir, String nodeid, String logName) throws Exception {
		// The nodeid names the lock: "/share" and "node1" check "/share/node1.lock" where the
		// separator is "/".
		return isLockedPath(namedLockPath(shareDir, nodeid), logName);
	}



    /**
     * Attempt to lock a directory. If lock is successful
     * it will return a lock object, otherwise will return null.
     *
     * @param shareDir String
     * @param logName String
     * @throws Exception
     * @see LockStrategy
     * @return LockStrategy
     */
    public static LockStrategy acquireLock(String shareDir, String logName) throws Exception {
		// The unnamed lock lives at dir/.lock, e.g. "/share/.lock".
		return acquireLockPath(lockPath(shareDir), logName);
	}

    /**
     * Attempt to lock a directory. If lock is successful
     * it will return a lock object, otherwise will return null.
     *
     * @param shareDir String
     * @param name String
     * @param logName String
     * @throws Exception
     * @see LockStrategy
     * @return LockStrategy
     */
    public static LockStrategy acquireLock(String shareDir, String name, String logName) throws Exception {
		return acquireLockPath(namedLockPath(shareDir, name), logName);
	}

    /**
     * Return the lock path. In other words, the path that is used to determine
     * if a directory is locked. Simply appends ".lock" to the specified
     * directory.
     *
     * @return String lock path
     * @param dir String
     */
    private static final String lockPath (String dir) {
		return dir + File.separator + ".lock";
	}

    /**
     * Return the lock path for a named lock. Appends the name followed
     * by ".lock" to the specified directory.
     *
     * @return String lock path
     * @param dir String
     * @param name String
     */
    private static final String namedLockPath (String dir, String name) {
		// The name is joined to ".lock" with no separator, so "a" gives "dir/a.lock".
		return dir + File.separator + name + ".lock";
	}

    /**
     * Determine if a given path is locked.
     *
     * @param lockFile String
     * @throws Exception everything
     * @param logName String
     * @return boolean true if locked, false if not locked or on error
     */
    private static boolean isLockedPath(String lockFile, String logName) throws Exception {
        try{
            log(logName, "Checking if " + lockFile + " is locked.");

            LockStrategy lock = createLock(lockFile, logName);
            if(lock == null)
                throw new Exception("Unable to obtain lock object");

		    boolean isLocked =  lock.isLocked();

            log(logName, "Locked = " + isLocked);
		    return isLocked;
        }
        catch(Exception e){
			// Every failure, including a missing strategy, is reported as not locked, so callers
			// cannot tell an error from a free lock.
			return false;
        }
	}
}
