/*
 * Accepts events for sending and hands each one to the executor as an EventDispatchTask, which
 * reads this object's backend registry and uploader to decorate and schedule the event. send
 * returns without waiting, and the listener is passed along to the task.
 */
package app.transport.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import callbacks.Callback;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import scheduling.SchedulerConfig;

import transport.Event;
import transport.Transport;
import com.google.android.datatransport.runtime.TransportContext;

import upload.Uploader;

public class DefaultEventSender implements EventSender
{
	/**
	 * The logger is named after Transport and is shared with EventDispatchTask for its warnings.
	 */
	public static final Logger			logger = Logger.getLogger(Transport.class.getName());
	public final Executor				executor;
	public final BackendRegistry		backends;
	public final SchedulerConfig		scheduler;
	public final EventStore				store;
	public final Uploader				uploader;

	public DefaultEventSender(Executor executor, BackendRegistry backends, SchedulerConfig scheduler, EventStore store, Uploader uploader)
	{
		this.executor = executor;
		this.backends = backends;
		this.scheduler = scheduler;
		this.store = store;
		this.uploader = uploader;
	}

	@Override
	public void send(TransportContext transportContext, Event event, Callback listener)
	{
		executor.execute(new EventDispatchTask(this, transportContext, listener, event));
	}
}
