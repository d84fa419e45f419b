/*
 * Keeps a shared map from a request's description to a String used as that file's monitor.
 * acquireLock registers or returns the monitor, awaitLock blocks until whoever holds it lets go,
 * and releaseLock removes the entry.
 */
package app.document;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ji.filter.FilterRequest;
import ji.logging.jiLogger;

import valritor.logging.jiLogManager;

public class FileLocks {
    private static Map locks = Collections.synchronizedMap(new HashMap());

    /**
     * returns true if a lock is held for the file
     */
    public static boolean isLocked(String filename) {
        if (filename == null)
            return false;

        return locks.containsKey(filename);
    }

    /**
     * waits until the lock for the file is no longer in use
     */
    public static void awaitLock(String filename, String source) {
        // The empty synchronized block only waits for the monitor and returns at once when no
        // thread holds it.
        if (locks.containsKey(filename)) {

            if (jiLogManager.isTrace(30))
                jiLogManager.logText(source, "wait for recombine completion: " + filename);

            String fileLock = (String) locks.get(filename);
            if (fileLock != null)
                synchronized (fileLock) {
                    if (jiLogManager.isTrace(30))
                        jiLogManager.logText(source, "wait for recombine completed: " + filename);

                }
        }
    }

    public static String acquireLock(FilterRequest request, String source, jiLogger log) {
        String keyName = request.description;
        String fileLock = keyName;

        if (keyName != null) {

            // Checking and inserting under the map's lock gives every caller for one description
            // the same String instance, which matters because synchronized works on identity, not
            // equality.
            synchronized (locks) {
                if (locks.containsKey(keyName)) {
                    fileLock = (String) locks.get(keyName);

                    if (jiLogManager.isTrace(30))
                        jiLogManager.logText(source, "existing sync lock for file processing: " + keyName);
                } else {
                    locks.put(keyName, fileLock);

                    if (jiLogManager.isTrace(30))
                        jiLogManager.logText(source, "new sync lock for file processing: " + keyName);
                }
            }
        }

        return fileLock;
    }

    public static void releaseLock(String lock) {
        synchronized (locks) {
            locks.remove(lock);
        }
    }
}
