// Stand-in for the app's server, used by the start and the tests: the broadcast socket
// (Common/getBroadcastConfiguration points the app here; it authenticates with its session id).
package server;

import static server.Json.obj;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import server.Json.Obj;

final class Broadcast extends WebSocketServer {
	final Map<WebSocket, Long> users = new ConcurrentHashMap<>();
	final CountDownLatch started = new CountDownLatch(1);

	Broadcast() {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		setReuseAddr(true);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		users.remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			started.countDown();
		}
	}

	/** Only the auth request is expected: {"type":"REQUEST","name":"auth","arguments":{"type":"user","key":<sessionId>}}. */
	@Override
	public void onMessage(WebSocket conn, String message) {
		Obj frame;
		try {
			frame = (Obj) Json.parse(message);
		} catch (RuntimeException e) {
			return;
		}
		if (!"auth".equals(frame.s("name")) || frame.o("arguments") == null) {
			return;
		}
		Obj user;
		synchronized (StandInServer.store) {
			user = StandInServer.store.sessions.get(frame.o("arguments").s("key"));
		}
		conn.send(Json.write(obj("type", "RESPONSE", "name", "auth", "uuid", frame.s("uuid"), "response", user != null)));
		if (user == null) {
			conn.close(1008, "Unknown session");
		} else {
			users.put(conn, user.l("id"));
		}
	}

	void send(Collection<Long> userIds, String name, Object data) {
		String frame = Json.write(obj("type", "EVENT", "name", name, "data", data));
		for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
			if (userIds.contains(e.getValue()) && e.getKey().isOpen()) {
				e.getKey().send(frame);
			}
		}
	}
}
