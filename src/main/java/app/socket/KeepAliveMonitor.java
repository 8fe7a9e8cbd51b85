package app.socket;

import android.os.Handler;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;

/** Obsługa zdarzeń połączenia */
public class KeepAliveMonitor {

    /** Handler planujący wysyłanie PING. */
    public final Handler handler = new Handler();

    /** Zadanie wysłania pakietu PING co ustalony interwał czasu */
    public final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself even when no ping is sent. The loop stops only through
            // removeCallbacks in onClose.
            if (isOpen() && !isAlive()) {
                // wyślij PING do serwera
                if (isOpen() && !isAlive()) {
                    socket.sendPing();
                }
            }
            // powtarzaj co minutę
            handler.postDelayed(pingTask, 60_000);
        }
    };

    /** Prawdziwa implementacja klienta WebSocket. */
    public WebSocketClient socket = null;

    public boolean connected;

    /** Odbiorca zdarzeń połączenia (może być null) */
    public final ConnectionListener listener;

    /**
     * Must be created on a thread with a Looper, because the handler uses the no-argument Handler
     * constructor.
     */
    public KeepAliveMonitor(ConnectionListener listener) {
        this.listener = listener;

        WebSocketImpl.DEBUG = false;
    }

    /**
     * Any exception while reading the state counts as not open.
     */
    public boolean isOpen() {
        try {
            // 3 – połączenie otwarte
            return socket != null && socket.isOpen();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Alive means the connected flag is set or a connection is in progress. Pings and the user
     * package go out only when the socket is open and not alive. An exception counts as not alive.
     */
    public boolean isAlive() {
        try {
            // 2 – trwa łączenie
            return socket != null && (
                    connected ||
                            socket.getReadyState() == WebSocket.READYSTATE.CONNECTING);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

}
