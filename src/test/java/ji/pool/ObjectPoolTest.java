package ji.pool;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ObjectPoolTest
{
  /** A factory that cannot make an item: acquire gives null instead of trying again for ever. */
  @Test
  void acquireGivesNullWhenNoItemCanBeMade()
  {
    ObjectPool pool = new ObjectPool("pool-test", new DefaultPoolConfig(1000, 0, new ItemFactory() {
      public PooledItem createItem() throws Exception { throw new Exception("no item"); }
      public boolean isExhausted() { return false; }
    }));
    try {
      assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> pool.acquire(null)));
    } finally {
      pool.close();
    }
  }
}
