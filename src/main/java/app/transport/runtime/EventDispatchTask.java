/*
 * Runs on the sender's executor to find the event's backend by name, let that backend decorate the
 * event, and submit a SchedulingTask for the decorated event to the uploader. A missing backend or
 * any exception is logged as a warning and does not propagate to the executor.
 */
package app.transport.runtime;

import java.util.logging.Logger;

import com.google.android.datatransport.runtime.backends.TransportBackend;

import callbacks.Callback;

import transport.Event;
import com.google.android.datatransport.runtime.TransportContext;

public final class EventDispatchTask implements Runnable {

    public final DefaultEventSender runtime;
    public final TransportContext context;
    public final Callback callback;
    public final Event event;

    public EventDispatchTask(DefaultEventSender runtime, TransportContext context, Callback callback, Event event) {
        this.runtime = runtime;
        this.context = context;
        this.callback = callback;
        this.event = event;
    }

    @Override
    public final void run() {
        DefaultEventSender runtime = this.runtime;
        TransportContext context = this.context;
        Callback callback = this.callback;
        Event event = this.event;

        try {
            // The backend name comes from the transport context, and a null result means no
            // backend is registered under it.
            TransportBackend backend = runtime.backends.get(context.getBackendName());
            if (backend == null) {
                String logText = String.format("Transport backend '%s' is not registered", context.getBackendName());
                DefaultEventSender.logger.warning(logText);
                new IllegalArgumentException(logText);
            } else {
                Event decoratedEvent = backend.decorate(event);
                // The SchedulingTask gets the decorated event, not the original.
                runtime.uploader.execute(new SchedulingTask(runtime, context, decoratedEvent));
            }
            callback.getClass();
        } catch (Exception e) {
            // Errors from lookup, decoration and submission all end here, with the exception
            // message appended.
            Logger logger = DefaultEventSender.logger;
            StringBuilder sb = new StringBuilder().append("Error scheduling event ");
            sb.append(e.getMessage());
            logger.warning(sb.toString());
            callback.getClass();
        }
    }
}
