package app.util;

/**
 * Runs a garbage collection unless one was started less than three seconds
 * ago, then clears the task reference.
 */
class GcTask implements Runnable {
    public GcTask() {
    }
    public void run() {
        try {

            boolean shouldRun = true;
            // A lastWatchdogTime of 0 means no earlier run; otherwise a run within 3000 ms is
            // skipped.
            if(GeneralUtil.lastWatchdogTime != 0
                    && (System.currentTimeMillis() - GeneralUtil.lastWatchdogTime) < 3000)
                shouldRun = false;

            if(shouldRun) {
                GeneralUtil.lastWatchdogTime = System.currentTimeMillis();

                System.gc();
            }
        } finally {
            // Cleared on every exit, including a skipped run.
            GeneralUtil.watchdogThread = null;
        }
    }
}
