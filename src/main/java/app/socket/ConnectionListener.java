package app.socket;

/**
 * Receiver of the socket connection's events, held by KeepAliveMonitor.
 */
public interface ConnectionListener {
}
