package app.util;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The cache that holds the open correspondences of a conversation control: its sweep thread drops
 * the entries that were not read for longer than their timeout.
 */
class TimeoutCacheTest
{
  @Test
  void entryPutAgainWhileTheSweepRemovesTheOldOneIsKept() throws Exception
  {
    CountDownLatch removing = new CountDownLatch(1);
    CountDownLatch putDone = new CountDownLatch(1);
    CountDownLatch expired = new CountDownLatch(1);
    // The sweep hashes the key once to read the entry and once to remove it; the second time it
    // waits a while, so a put from another thread can come in between.
    Object key = new Object()
    {
      int sweepHashes;

      @Override
      public int hashCode()
      {
        if (Thread.currentThread().getName().endsWith(" sweep-test") && ++sweepHashes == 2)
        {
          removing.countDown();
          try { putDone.await(1, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        }
        return 1;
      }
    };
    ExpiryListener old = () -> expired.countDown();
    ExpiryListener fresh = () -> { };
    TimeoutCache cache = new TimeoutCache(20, "sweep-test");
    try
    {
      cache.put(key, old, 0);
      assertTrue(removing.await(5, TimeUnit.SECONDS));

      Thread putter = new Thread(() -> { cache.put(key, fresh, 60000); putDone.countDown(); });
      putter.start();
      putter.join(5000);
      // the old entry's listener is told after its entry is removed
      assertTrue(expired.await(5, TimeUnit.SECONDS));

      assertSame(fresh, cache.get(key));
    }
    finally
    {
      cache.stop();
    }
  }

  @Test
  void listenerThatThrowsLeavesTheSweepRunning() throws Exception
  {
    CountDownLatch thrown = new CountDownLatch(1);
    CountDownLatch expired = new CountDownLatch(1);
    TimeoutCache cache = new TimeoutCache(20, "throw-test");
    try
    {
      cache.put("a", () -> { thrown.countDown(); throw new IllegalStateException("listener"); }, 0);
      assertTrue(thrown.await(5, TimeUnit.SECONDS));
      cache.put("b", () -> expired.countDown(), 0);
      assertTrue(expired.await(5, TimeUnit.SECONDS));
    }
    finally
    {
      cache.stop();
    }
  }
}
