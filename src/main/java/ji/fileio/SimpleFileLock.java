package ji.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

/**
 * Provides capability to exclusively lock a path. Can check for locked
 * status without keeping a lock. Uses pre Java 1.4 locking scheme
 */
public class SimpleFileLock implements LockStrategy{

    /**
     * Held open for the life of the lock; isLocked treats a lock file it cannot delete as held.
     */
    private FileOutputStream lockStream;

    private String logName;
    private String lockPath;
    private String idPath;

    /**
     * Basic constructor, just saves the paths to be used.
     *
     * @param lPath String       the path to the files to be locked
     * @param logName jiLog logname
     * @throws Exception
     */
    public SimpleFileLock(String lPath, String logName) throws Exception {
        this.logName = logName;
        this.lockPath = lPath;
        this.idPath = lockPath + "-id";
    }

    /**
     * Lock the files. Returns true if no exception and locked ok.
     *
     * @throws Exception
     * @return boolean
     */
    public boolean lock() throws Exception {
        log("lock()");

        try {
            // isLocked deletes a deletable existing file, so the stream below creates the file
            // afresh.
            if (isLocked())
                return false;
            else {
                lockStream = new FileOutputStream (lockPath);

                log ("Lock obtained");

                // write some data to the file
                String msg = lockHeader(".lock");
                lockStream.write(msg.getBytes ("UTF8"));
                lockStream.flush();

                log("Wrote " + msg + " to lock file");

                // If the id write fails the result is false, but lockStream stays open until
                // unlock.
                if (writeLockId(GeneralUtil.getMachineId(logName)))
                    return true;
                else
                    return false;

            }
        }
        catch (Exception ex) {
            // Exceptions become false. A stream opened before the failure is left for unlock to
            // close.
            return false;
        }
        finally {
           log("lock() end");
        }
    }

    /**
     * Returns true if the file is locked by another process.
     * Note: an existing lock file that can be deleted is treated as
     * not locked.
     *
     * @throws Exception
     * @return boolean
     */
    public boolean isLocked() throws Exception {
        log("isLocked() testing " + lockPath);

        // Return the opposite of success (i.e. return true if unable to delete file)
        boolean isLocked = false;

        File testFile = new File (lockPath);

        // The probe is destructive: any lock file that can be deleted is removed and reported
        // unlocked, including one written by RandomAccessLock.
        if (testFile.exists()) {
            if(!testFile.delete()) {
                isLocked = true;
            }
            else {
                log("isLocked(): lock is deleted");
            }

        }
        else {
            log("isLocked(): lock does not exist");
        }

        log("isLocked(): " + isLocked);

        return isLocked;
    }

    /**
     * This cleans up the file locks: closes the lock stream and
     * deletes the lock and id files.
     *
     * Returns true if no exceptions.
     *
     * @return boolean
     */
    public boolean unlock(){
        // False only when closing the stream fails. The lock and id files are deleted either way.
        boolean clean = true;
        log("Releasing lock " + this);

        try {
            if (lockStream != null)
                lockStream.close();
        }
        catch (Exception e) {
            clean = false;
        }
        finally {
            try {
                File fileToDelete = new File(lockPath);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
                fileToDelete = new File (idPath);
                if (fileToDelete.exists())
                    fileToDelete.delete();
            }
            catch (Exception x) { }
        }

        lockStream = null;

        return clean;
    }

    public boolean writeLockId (String id) {

        OutputStream os = null;
        try {
            log("Creating lock id filename " + idPath);
            os = new FileOutputStream (idPath);
            log("Writing lock id " + id);
            os.write (id.getBytes("UTF8"));
            os.flush ();
            os.close ();

            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            if (os != null) {
                try { os.close(); } catch (Exception e) { }
            }
        }
    }

    /**
     * return the version header info for this lock strategy
     *
     * @param lockType
     * @return String
     */
    private String lockHeader(String lockType) {
        // Gives "1.1|.lock", which RandomAccessLock.isLocked uses to route its check to this
        // class.
        return "1.1|" + lockType;
    }

    private void log(String str) {
        if (jiLogManager.isTrace(22))
            jiLogManager.logText(logName, str);
    }
}
