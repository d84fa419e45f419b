package app.net;

import java.util.Vector;

import app.applet.jiApplet;
import app.util.GeneralUtil;
import ji.v1event.AppEvent;

import valritor.logging.jiLogManager;

/**
    EventSenderThread is responsible for detecting events in the event
    queue and sending them to a serverEventHandler.  If an event fails 4
    consecutive sends, EventSenderThread removes the event from the queue.
*/
public class EventSenderThread extends Thread {

    private jiApplet applet = null;
    private String serverName;
    private Vector eventQueue = null;


    /**
        Construct an EventSenderThread.
    */
    public EventSenderThread(Vector eventQueue, jiApplet applet, String serverName) {
        this.applet = applet;
        this.serverName = serverName;
        setQueue(eventQueue);
    }


    /**
        Set the queue that holds the events to be dispatched to the server.
    */
    private void setQueue(Vector eventQueue) {
        this.eventQueue = eventQueue;
    }


    /**
        peekFirstEvent returns the first AppEvent in the event queue, or null
        if there are no events in eventQueue.
    */
    private AppEvent peekFirstEvent() {
        AppEvent e = null;

        // Lock eventQueue and grab the top event
        Vector queue = eventQueue;
        if (queue != null) {
            synchronized(queue) {
                if (!queue.isEmpty()) {
                    e = (AppEvent)queue.firstElement();
                }
            }
        }

        return e;
    }


    /**
        Returns true if eventQueue is currently empty, or false otherwise.
    */
    private boolean isQueueEmpty() {
        boolean empty;
        synchronized (eventQueue) {
            empty = eventQueue.isEmpty();
        }
        return empty;
    }


    /**
        The bulk of the processing for this class happens here.
    */
    @Override
    public void run() {
        Object serverEventObject;
        int attempts = 0;
        String eventObject = new String(serverName);
        serverEventObject = GeneralUtil.getUrlObject(applet.getCodeBase(), eventObject,
            applet.getInstanceId());
        AppEvent curEvent = null;
        Object serverObject = null;

        // The loop ends when the instance's second flag is set or clearQueue() has nulled the
        // queue. Both are checked only between events.
        while (!GeneralUtil.isSecondFlagSet(applet.getInstanceId()) && eventQueue != null) {
            // Get the first element in the event queue
            curEvent = peekFirstEvent();
            // If Event is null, the queue is empty
            if (curEvent == null) {
                // An empty queue restarts the loop at once. The wait further down is reached only
                // after a send attempt.
                continue;
            }

            if (jiLogManager.isTrace(43)) {
                jiLogManager.logText(applet.getInstanceId(), "Current event: " +
                    curEvent.getType()+", attempt "+
                    (attempts + 1));
            }

            // The request text is the server object's text followed by
            // "id=<id>&description=<encoded description>". For event 7 it contains
            // "id=7&description=".
            eventObject = serverEventObject.toString() + "id=" +
                    curEvent.getType() + "&description=" + 
                    GeneralUtil.encodeFormSpaces(curEvent.getStringArg(), applet.getInstanceId());

            if (jiLogManager.isTrace(43)) {
                jiLogManager.logText(applet.getInstanceId(), "Server object = " + eventObject);
            }

            boolean failedSend = true;
            try {
                // attempts counts consecutive failures. A success resets it to zero.
                if ((failedSend = !(postToServer(eventObject, curEvent))) == false) {
                    // Event was sent successfully, remove it from queue
                    removeFirstEvent();
                    // Reset our consecutive attempts count
                    attempts = 0;
                }
                else if (++attempts >= 4) {
                    // Sending has failed 4 times now, just remove the event
                    // from the queue
                    jiLogManager.logText(applet.getInstanceId(), "Event ID " +
                        curEvent.getType()+" has failed to send to serverEventHandler " + attempts +
                        " times, and WILL NOT be retried.");
                    // The fourth consecutive failure drops the head event without another retry,
                    // so later events can be sent.
                    removeFirstEvent();
                }
                else {
                    try {
                        // Waits 2 seconds before the same head event is tried again.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException i) {
                        i.printStackTrace();
                    }
                }
                // If the event queue is empty, wait for new events
                Vector queue = eventQueue;
                if (queue != null) {
                    synchronized (queue) {
                        // wait() requires the queue's monitor, hence the synchronized block. The
                        // thread sleeps until a producer calls notify on this same Vector.
                        if (eventQueue == queue && queue.isEmpty()) {
                            queue.wait();
                        }
                    }
                }
            }
            catch (Throwable t) {
                // Any Throwable, including an interrupted wait, leaves the head event in place and
                // does not add to attempts. The next pass retries the same event.
                failedSend = true;
                if (jiLogManager.isTrace(43)) {
                    jiLogManager.logText(applet.getInstanceId(), "Command ID " +
                        curEvent.getType() + " failed to send");
                }
            }

            // Eliminate the string object
            curEvent = null;
            eventObject = null;
        }
    }


    /**
        postToServer requests the given server URL for an AppEvent.  A boolean
        is returned, indicating if the send was successful.
    */
    private boolean postToServer(String object, AppEvent appEvent) throws Throwable {
        boolean success = true;

        String serverResponse = GeneralUtil.fetchHttpText(
                                    object,
                                    applet,
                                    null,
                                    true,
                                    applet.getInstanceId(),
                                    true);
        // Only a null response counts as failure. Any text, even empty, is success.
        if (serverResponse == null) {
            success = false;
        }

        return success;
    }


    /**
        removeFirstEvent retrieves the event at the top of the internal
        eventQueue and removes it.
    */
    private void removeFirstEvent() {
        synchronized(eventQueue) {
            // Removes the first element equal to the head. firstElement() throws
            // NoSuchElementException on an empty queue.
            eventQueue.remove(eventQueue.firstElement());
        }
    }


    /**
        clearQueue clears and nulls the contents of the event queue, making
        sure the thread is synchronized.
    */
    public void clearQueue() {
        synchronized(eventQueue) {
            eventQueue.clear();
            eventQueue.notifyAll();
            // Nulling the field ends run()'s loop at its next check.
            eventQueue = null;
        }
    }
}
