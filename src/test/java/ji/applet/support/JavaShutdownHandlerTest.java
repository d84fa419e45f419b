package ji.applet.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JavaShutdownHandlerTest {

	/** stop detaches the target and destroy disposes it: the callback runs at destroy, once */
	@Test
	void callbackRunsOnceWhenDisposedNotWhenDetached() {
		int[] calls = new int[1];
		JavaShutdownHandler handler = new JavaShutdownHandler("test", null, JavaShutdownHandler.CONTAINER_FRAME, 170);
		handler.setCallback(() -> calls[0]++);
		handler.detach();
		assertEquals(0, calls[0]);
		handler.dispose();
		handler.dispose();
		assertEquals(1, calls[0]);
	}
}
