package ji.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

/**
 * (this is JI Version 1.4 locking)
 * Provides capability to exclusively lock a path. Can check for locked
 * status without keeping a lock. Uses a FileLock on a RandomAccessFile
 * opened in "read-write" mode on the lock file.
 */

public class RandomAccessLock implements LockStrategy {
    private RandomAccessFile lockFile;
    private FileLock fileLock;

    private String logName;
    private String lockPath;
    private String idPath;


    /**
     * Basic constructor, just saves the paths to be used.
     *
     * @param lPath       the path to the files to be locked
     * @param logName    jiLog logname
     * @throws Exception 
     */
    public RandomAccessLock(String lPath, String logName) throws Exception  {
        this.logName = logName;
        this.lockPath = lPath;
        // Companion file holding the holder's machine id; unlock deletes it with the lock file.
        this.idPath = lockPath + "-id";
    }

    /**
     * Lock the files. Returns true if no exception and locked ok.
     *
     * @throws Exception
     * @return boolean
     */
    public boolean lock() throws Exception {
        // isLocked opens, locks and releases its own handle first. The tryLock below still
        // decides, and a null result returns false.
        try {
            log("lock()");

            if (isLocked())
                return false;

            if (!FileHandle.exists(lockPath, logName)) {
                log("Creating lock file " + lockPath + " as it doesn't exist");

                // A false result means the file appeared since the exists check; this is treated
                // as failure.
                if (!new File(lockPath).createNewFile())
                    return false; // Unable to create lock file
            }
            else {
                log("Lock file " + lockPath + " already exists");
            }

            log("Opening RAF");
            lockFile = new RandomAccessFile(lockPath, "rw");

            // Attempt to lock.
            log("Trying to obtain lock");

            try {
                // tryLock returns null when another process holds the lock. A lock held elsewhere
                // in this JVM is logged and leaves fileLock null, so false.
                fileLock = lockFile.getChannel().tryLock();
            }
            catch (OverlappingFileLockException e) {
                jiLogManager.handleException(logName, e);
            }

            if (fileLock != null) {
                log("Lock obtained");

                String msg = lockHeader(".lock");

                // Writes "1.4|.lock" at the start of the file; isLocked reads the text before the
                // bar to pick the scheme.
                lockFile.write(msg.getBytes ("UTF8"));

                log("Wrote " + msg + " to lock file");

                // Success also needs the id file. On failure the file lock is released and the
                // file closed, as the caller gets no strategy to unlock.
                if (writeLockId(GeneralUtil.getMachineId(logName)))
                    return true;
                else {
                    releaseHandle();
                    return false;
                }
            }
            else {
                log("Lock failed");
                releaseHandle();
                return false;
            }
        }
        catch (Error e) {
            e.printStackTrace();
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            releaseHandle();
            return false;
        }
        finally {
           log("lock() end");
        }
    }

    /**
     * return the version header info for this lock strategy
     *
     * @param lockType
     * @return String
     */
    private String lockHeader(String lockType) {
        return "1.4|" + lockType;
    }

    /**
     * Releases the file lock and closes the lock file without deleting any files.
     */
    private void releaseHandle() {
        try {
            if (fileLock != null)
                fileLock.release();
        }
        catch (Exception e) {
        }
        try {
            if (lockFile != null)
                lockFile.close();
        }
        catch (Exception e) {
        }
        fileLock = null;
        lockFile = null;
    }

    /**
     * Log data. Checks trace flags.
     *
     * @param str message to write to log.
     */
    private void log(String str) {
        if (jiLogManager.isTrace(22))
            jiLogManager.logText(logName, str);
    }

    /**
     * Returns true if the file is locked by another process.
     * Note: assumes the lock is good (uses tryLock()), and releases the
     * lock if there are no exceptions.
     *
     * @throws Exception
     * @return boolean
     */
    public boolean isLocked() throws Exception {
        log("isLocked()");

        RandomAccessFile lkfile = null;

        try {
            log("Checking for existence of " + lockPath);

            if (!FileHandle.exists(lockPath, logName)) {
                log("Lock file not found");
                return false;
            }

            log("Opening RAF");

            // Lock file exists
            lkfile = new RandomAccessFile(lockPath, "rw");

            try {
                log("Trying to obtain lock");

                // An OverlappingFileLockException means the lock is held in this JVM
                FileLock lock = lkfile.getChannel().tryLock();
                boolean is_locked;

                if (lock != null) {
                    log("Lock successful, checking version");

                    byte[] contents = new byte[256];
                    // Reads at most 256 bytes. An empty file has no bar and is routed to the 1.1
                    // check.
                    lkfile.read(contents);

                    String fileVersion = new String(contents, "UTF8");

                    int barIdx = fileVersion.indexOf("|");

                    // Trap for older 1.1 lock type
                    if(barIdx == -1){
                        log("No lock type found, assuming old method");

                        // release here since the simple file lock DOES use the same lockfile
                        // we don't want the overlappingFileLockException.
                        log("Checking lock with 1.1 method");
                        lock.release();
                        lkfile.close();
                        // That check deletes the file when it can, so an unheld 1.1 or empty lock
                        // file is removed here.
                        is_locked = new SimpleFileLock(lockPath, logName).isLocked();
                    }
                    else {
                        String lockType = fileVersion.substring(0,barIdx);

                        log("Found lock type: " + lockType);

                        if(lockType.equalsIgnoreCase("1.1")){
                            log("Checking lock with 1.1 method");
                            lock.release(); // be completely clear the lock is gone
                            lkfile.close();
                            is_locked = new SimpleFileLock(lockPath, logName).isLocked();
                        }
                        else {
                            log("Lock successful, with matching version.");
                            lock.release();
                            // Any type other than "1.1" that can be locked counts as free; the
                            // file is left in place.
                            is_locked = false;
                        }
                    }
                }
                else{
                    log("Lock failed");
                    return true;
                }
                log("Lock result: " + is_locked);

                return is_locked;
            }
            catch (OverlappingFileLockException e) {
                log("Overlapping file lock");
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        finally {
            // Also runs after the 1.1 branch closed lkfile; closing again has no effect.
            if (lkfile != null)
                lkfile.close();
			
            log("isLocked() end");
        }
    }

    public boolean writeLockId (String id) {
        try {

            // Overwrites any earlier id. Failures return false instead of throwing.
            OutputStream os = new FileOutputStream (idPath);
            try {
                os.write (id.getBytes ("UTF8"));
                os.flush ();
            }
            finally {
                os.close ();
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Releases the file lock, closes the lock file and deletes the
     * lock and id files.
     *
     * @return boolean
     */
    public boolean unlock() {
        // Returns true only if this object had opened the lock file. Both files are deleted even
        // when this object never obtained the lock.
        boolean released = false;

        try {
             if (fileLock != null)
                fileLock.release ();

	        if (lockFile != null) {
                 lockFile.close();
				 released = true;
			}
        }
        catch (Exception e) {
        }
		finally {
			try {
				File file = new File (lockPath);
				
				if (file.exists())
					file.delete();
				
				file = new File (idPath);
				if (file.exists())
					file.delete();
			}
			catch (Exception x) {}
		}

		// release any of the JVM's rights to the lock
		fileLock = null;
		lockFile = null;

        return released;
    }
}
