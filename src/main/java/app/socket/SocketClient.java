package app.socket;

import java.net.URI;
import java.util.Collection;

import e7.WebSocket;
import e7.WebSocketImpl;
import f7.WebSocketClient;
import g7.Draft;
import i7.Framedata;
import j7.ServerHandshake;
import pl.elnezo.tapon.mobile.MainActivity;
import app.camera.UserSession;
import z2.w7_2;

/** Prawdziwa implementacja klienta WebSocket. */
public class SocketClient extends WebSocketClient {

    public final KeepAliveMonitor monitor;

    public SocketClient(KeepAliveMonitor monitor, URI uri, Draft draft) {
        super(uri, draft);
        this.monitor = monitor;
    }

    @Override
    public void onMessage(String message) {
        // With no listener, messages are ignored. The cast below assumes an ActivityListener.
        if (monitor.listener == null) return;
        ActivityListener listener = (ActivityListener) monitor.listener;
        try {
            // Unparsable text is dropped by the catch below. Command 1 is never passed on. Other
            // packets go to the UI thread, because handlers touch views.
            final SocketPackage packet = new SocketPackage(message);
            if (packet.commandName != 1) {
                listener.activity.runOnUiThread(new PackageHandlerTask(listener, packet));
            }
        } catch(Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void a(WebSocket conn, Framedata frame) {}

    @Override
    public void onClose(int code, String reason, boolean remote) {
        monitor.connected = false;
        if (monitor.listener != null) monitor.listener.getClass();
        // Stops the self-reposting ping loop so it does not run after close.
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
        // The flag is cleared on open too, so isAlive then depends only on the connecting state.
        monitor.connected = false;
        if (monitor.listener != null) {
            ActivityListener listener = (ActivityListener) monitor.listener;
            // The user package is sent only for a logged-in session, and only while the activity's
            // monitor is open and not alive.
            if (UserSession.get(listener.activity).isLoggedIn()) {
                // autoryzuj połączenie kluczem użytkownika
                String key = UserSession.get(listener.activity).getKey();
                SocketPackage userPackage = new UserPackage(key);
                MainActivity activity = listener.activity;
                if (activity.socketMonitor != null && activity.socketMonitor.isOpen()) {
                    KeepAliveMonitor socketMonitor = activity.socketMonitor;
                    String text = userPackage.toString();
                    if (socketMonitor.isOpen() && !socketMonitor.isAlive()) {
                        WebSocketImpl engine = socketMonitor.socket.m;
                        if (text == null) {
                            // Sending a null text throws IllegalArgumentException.
                            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
                        }
                        Collection<Framedata> frames = engine.p.createFrames(text, engine.q == 1);
                        // 3 – połączenie otwarte
                        if (engine.n != 3) {
                            // Frames are built before this check, so a state other than open
                            // throws and none of them are sent.
                            throw new w7_2(4);
                        }
                        for (Framedata frame : frames) {
                            engine.sendFrame(frame);
                        }
                    }
                }
            }
        }
        // The ping loop starts a minute after opening, whether or not the user package was sent.
        monitor.handler.postDelayed(monitor.pingTask, 60_000);
    }

}
