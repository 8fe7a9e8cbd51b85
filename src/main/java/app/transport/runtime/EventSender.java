package app.transport.runtime;

import callbacks.Callback;

import transport.Event;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * DefaultEventSender returns before the event is scheduled.
 */
public interface EventSender
{
	/** Schedules the event for sending in the given transport context. */
	void send(TransportContext transportContext, Event event, Callback listener);
}
