/*
 * WebSocket client that links the library's callbacks to a KeepAliveMonitor. Incoming text is
 * parsed into a SocketPackage and handed to the UI thread. Opening the connection sends a user
 * authorization package and starts the one-minute ping cycle, and closing it cancels that cycle.
 * Open, close and error each set the monitor's connected flag to false.
 */
package app.socket;

import java.net.URI;
import java.util.Collection;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import pl.elnezo.tapon.mobile.MainActivity;
import app.camera.UserSession;

/** Prawdziwa implementacja klienta WebSocket. */
public class SocketClient extends WebSocketClient {

    public final KeepAliveMonitor monitor;

    public SocketClient(KeepAliveMonitor monitor, URI uri, Draft draft) {
        super(uri, draft);
        this.monitor = monitor;
    }

    @Override
    public void onMessage(String message) {
        // Without a listener there is no activity to deliver to, so the message is dropped; a
        // non-null listener is cast to ActivityListener.
        if (monitor.listener == null) return;
        ActivityListener listener = (ActivityListener) monitor.listener;
        try {
            final SocketPackage packet = new SocketPackage(message);
            // Packets whose command parses to 1 are not dispatched, and parse failures thrown by
            // SocketPackage are caught and dropped here.
            if (packet.commandName != 1) {
                listener.activity.runOnUiThread(new PackageHandlerTask(listener, packet));
            }
        } catch(Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata frame) {}

    @Override
    public void onClose(int code, String reason, boolean remote) {
        monitor.connected = false;
        if (monitor.listener != null) monitor.listener.getClass();
        // Removing the posted pingTask stops the repeating ping after close; only onOpen schedules
        // it again.
        monitor.handler.removeCallbacks(monitor.pingTask);
    }

    @Override
    public void onError(Exception ex) {
        monitor.connected = false;
        if (monitor.listener != null) {
            ActivityListener listener = (ActivityListener) monitor.listener;
            ex.getMessage();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        monitor.connected = false;
        if (monitor.listener != null) {
            ActivityListener listener = (ActivityListener) monitor.listener;
            // Authorization is sent only for a logged-in session, with its access token as the
            // key.
            if (UserSession.getInstance(listener.activity).isLoggedIn()) {
                // autoryzuj połączenie kluczem użytkownika
                String key = UserSession.getInstance(listener.activity).getAccessToken();
                SocketPackage userPackage = new UserPackage(key);
                MainActivity activity = listener.activity;
                // The send goes through the activity's monitor, not this client's, and happens
                // only when that monitor reports open and not alive.
                if (activity.webSocketClient != null && activity.webSocketClient.isOpen()) {
                    KeepAliveMonitor socketMonitor = activity.webSocketClient;
                    String text = userPackage.toString();
                    if (socketMonitor.isOpen() && !socketMonitor.isAlive()) {
                        // Sending a null text throws IllegalArgumentException; a state other than
                        // open throws and nothing is sent.
                        socketMonitor.socket.send(text);
                    }
                }
            }
        }
        // The first ping runs a minute after opening; pingTask then reposts itself every minute
        // until onClose removes it.
        monitor.handler.postDelayed(monitor.pingTask, 60_000);
    }

}
