package app.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Button;
import java.awt.Panel;

import org.junit.jupiter.api.Test;

class ReflectiveInvokerTest
{
  /** As the tip controller moves a tip in its host's z-order: a failing call reaches the caller. */
  @Test
  void rethrowingCallByNameHandsOnTheMethodsException() throws Exception
  {
    Panel host = new Panel();
    Button tip = new Button();
    host.add(tip);
    ReflectiveInvoker invoker = new ReflectiveInvoker(host, "invoker-test");
    assertThrows(IllegalArgumentException.class, () -> invoker.invokeByName2Rethrow("setComponentZOrder", tip, 5));
  }
}
