package ji.v1event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventQueue2Test {

    @Test
    void queuedEventsReachListenersInOrderOnAnotherThread() throws Exception {
        EventQueue2 queue = new EventQueue2("t", "doc");
        List<Object> got = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        queue.addListener(e -> {
            got.add(e.getPayload());
            threads.add(Thread.currentThread());
            done.countDown();
        });

        for (int i = 1; i <= 3; i++) {
            queue.enqueue(new DispatchEvent(this, i, false));
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2, 3), got);
        assertNotEquals(Thread.currentThread(), threads.get(0));
    }
}
