package app.util;

import javax.swing.SwingUtilities;

import valritor.logging.jiLogManager;

/* Blocks a thread other than the event dispatch thread until this runnable
  is run, the timeout elapses, or the session flag is set. */

public class EventQueueWaiter implements Runnable {

    long timeoutMillis;
    boolean runCalled;
    String sessionName;

    private EventQueueWaiter(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        runCalled = false;
    }

    /* Waits until run() is called, the timeout elapses, or the session flag is set. */
    private void waitForQueue(String sessionName) {


        this.sessionName = sessionName;
        long start = System.currentTimeMillis();
        long elapsed = 0;
        long interval = 500;

        Environment.runTask(this, false, sessionName);

        // elapsed counts whole intervals, not wall time, so an early wake-up still counts 500 ms.
        // An interrupted wait restores the interrupt status and ends the wait.
        while (elapsed < timeoutMillis && !runCalled && !GeneralUtil.isSecondFlagSet(sessionName)) {

            if (jiLogManager.isTrace(30)) {

                jiLogManager.logText(sessionName, getClass().getName() + ".waitForQueue(): time waited so far is " + elapsed);
            }

            synchronized (this) {
                try {
                    // Checked under the lock before waiting, so a run() that already finished is
                    // not waited out.
                    if (runCalled) {
                        if (jiLogManager.isTrace(30)) {

                            jiLogManager.logText(sessionName, getClass().getName() + ".waitForQueue(): runCalled");
                        }
                        break;
                    }
                    wait(interval);
                    elapsed += interval;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        long finish = System.currentTimeMillis();
        if (jiLogManager.isTrace(30)) {

            jiLogManager.logText(sessionName, getClass().getName() + ".waitForQueue(): waited " + (finish - start) + "ms");
        }
    }

    /* Marks the wait as finished and wakes the waiting thread. */
    public void run() {
        synchronized (this) {
            runCalled = true;
            notifyAll();
        }
    }

    /* Waits up to the given time unless called on the event dispatch thread.
      Returns false without waiting on the event dispatch thread, true otherwise. */
    public static boolean waitUnlessEventThread(long timeoutMillis, String sessionName) {
        // Waiting here would block the event dispatch thread for up to the whole timeout.
        if (SwingUtilities.isEventDispatchThread()) {
            return false;
        }
        new EventQueueWaiter(timeoutMillis).waitForQueue(sessionName);
        return true;
    }
}
