/*
 * Contract for sources that register and unregister EventReceiver callbacks.
 */
package ji.v1event;

public interface ListenerRegistry {
    public abstract void addListener(EventReceiver listener);
    public abstract void removeListener(EventReceiver listener);
}
