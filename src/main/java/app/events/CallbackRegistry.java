package app.events;

/**
 * Holder of the listener type for registered event callbacks.
 */
public class CallbackRegistry {

    /**
     * Listener of registered events.
     */
    public interface OnEventListener {
    }
}
