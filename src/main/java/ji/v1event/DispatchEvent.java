/*
 * Event wrapping a payload for dispatch, with flags that listeners can set: consume marks it
 * handled, setSuppressed flags it, and markFailed or fail records a failure. checkFailure hands
 * that failure back to the caller, rethrowing a recorded Throwable wrapped in ExceptionWrapper.
 */
package ji.v1event;

import java.util.EventObject;

import app.util.ExceptionWrapper;

public class DispatchEvent extends EventObject {
	Object payload = null;
	boolean cancellable = false;
	boolean consumed = false;
	boolean suppressed = false;
	
	private boolean dispatched = false;

	private boolean failed = false;
	private String message = null;
	private Throwable throwable = null;

	public DispatchEvent (Object source, Object payload, boolean cancellable) {
		super (source);
	    this.payload = payload;
	    this.cancellable = cancellable;
	}
	
	public final void setSuppressed (boolean val) {
		suppressed = val;
	}
	public final void consume () {
		consumed = true;
	}
	
	public final boolean isConsumed () {
		return consumed;
	}
	
	public final boolean isCancellable () {
		return cancellable;
	}
	
	
	@Override
	public final String toString () {
		return "jiDispatchEvent(" + payload + ")";
	}
	
	
	public final Object getPayload () {
		return payload;
	}
	public final boolean isDispatched () {
		return dispatched;
	}
	
	public void markFailed () {
		failed = true;
	}
	public void fail (Throwable t) {
		throwable = t;
		failed = true;
	}
	/**
	 * Returns false if no failure was marked and true after markFailed alone; after fail with a
	 * non-null Throwable it throws instead of returning.
	 */
	public boolean checkFailure () {
		if (failed && throwable != null)
			throw new ExceptionWrapper (throwable);
		return failed;
	}
}
