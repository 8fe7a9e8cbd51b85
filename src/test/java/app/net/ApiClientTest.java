/*
 * Runs a one-thread HTTP server on a free loopback port and sends ApiClient.performRequest to each
 * path it serves. Each path answers with a fixed status and body, with or without the X-Powered-By
 * header. The test checks what ApiResult holds: parsed data on success, and an ApiException with
 * message, raw code, file and mapped code on a false result. It also expects HttpStatusException
 * for a body that is not JSON and UnauthorizedException when the marker header is missing.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The envelope every answer of the server comes in: {"result": bool, "data": ...}, with the error under
 * data.exception; the X-Powered-By marker; and the server's error codes as the screens compare them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
    /**
     * Maps a request path, without query string, to {HTTP status, whether to send the marker
     * header, body}.
     */
    private final Map<String, Object[]> answers = new HashMap<>();
    private ServerSocket server;
    private ApiClient client;
    private String base;

    @Before
    public void start() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        answer("/JSON/ok", 200, true, "{\"result\":true,\"data\":{\"name\":\"Jan\"}}");
        answer("/JSON/expired", 200, true,
                "{\"result\":false,\"data\":{\"exception\":{\"message\":\"Session expired\",\"code\":1048578,\"file\":\"Auth.php\"}}}");
        answer("/JSON/rules", 500, true,
                "{\"result\":false,\"data\":{\"exception\":{\"message\":\"Rules changed\",\"code\":1048837}}}");
        answer("/JSON/other", 200, true,
                "{\"result\":false,\"data\":{\"exception\":{\"message\":\"Odd\",\"code\":3}}}");
        answer("/JSON/html", 502, true, "<html>Bad gateway</html>");
        answer("/JSON/foreign", 200, false, "{\"result\":true,\"data\":{}}");
        // Daemon, so a thread blocked in accept does not keep the test JVM running.
        Thread serving = new Thread(this::serve);
        serving.setDaemon(true);
        serving.start();
        base = "http://127.0.0.1:" + server.getLocalPort() + "/JSON/";
        client = new ApiClient(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void answersErrorsAndForeignServersComeBackAsTheScreensExpect() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "jan@example.com");

        ApiResult ok = client.performRequest("POST", base + "ok", params, null, null);
        assertNull(ok.error);
        assertTrue(ok.success);
        assertEquals("Jan", ok.getJsonObject().optString("name"));

        ApiResult expired = client.performRequest("POST", base + "expired", params, null, null);
        ApiException e = (ApiException) expired.error;
        assertEquals("Session expired", e.getMessage());
        // code keeps the raw server value, while getServerErrorCode maps it to the value the
        // screens compare.
        assertEquals(1048578, e.code);
        assertEquals("Auth.php", e.file);
        // MainActivity opens the session-expired window for 3 and the rules window for 107
        assertEquals(3, e.getServerErrorCode());

        // an error answered with an HTTP error status is read from the error stream the same way
        ApiException rules = (ApiException) client.performRequest("POST", base + "rules", params, null, null).error;
        assertEquals("Rules changed", rules.getMessage());
        assertEquals(107, rules.getServerErrorCode());
        // The rules answer has no file key, so file is expected as the empty string.
        assertEquals("", rules.file);

        // a code outside the table is the first entry
        assertEquals(1, ((ApiException) client.performRequest("POST", base + "other", params, null, null).error).getServerErrorCode());

        ApiResult html = client.performRequest("POST", base + "html", params, null, null);
        // The body is not JSON, so the error is an HttpStatusException carrying the raw body as
        // its message.
        assertTrue(html.error instanceof HttpStatusException);
        assertEquals("<html>Bad gateway</html>", html.error.getMessage());

        // The body says result true, yet the answer lacks the X-Powered-By header, so it is
        // refused as unauthorized.
        assertTrue(client.performRequest("POST", base + "foreign", params, null, null).error instanceof UnauthorizedException);
    }

    private void answer(String path, int status, boolean marker, String body) {
        answers.put(path, new Object[] {status, marker, body});
    }

    /** Answers one request per connection, with the header names written exactly as given. */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // The request line holds method, path and version separated by spaces; index 1 is
                // the path.
                String path = in.readLine().split(" ")[1];
                int length = 0;
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // 15 is the length of "content-length:", so the rest of the line is the
                        // number.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                // Discards the request body; only the path chooses the answer.
                in.skip(length);
                // Drops any query string before the lookup; for a path with no answer, answer[2]
                // throws, and the connection just closes.
                Object[] answer = answers.get(path.substring(0, path.indexOf('?') < 0 ? path.length() : path.indexOf('?')));
                byte[] bytes = ((String) answer[2]).getBytes(StandardCharsets.UTF_8);
                // Connection: close matches handling one request per socket; Content-Length is the
                // byte count of the UTF-8 body, which differs from the character count for
                // non-ASCII text.
                String head = "HTTP/1.1 " + answer[0] + " Status\r\n" + ((Boolean) answer[1] ? "X-Powered-By: TapOn\r\n" : "")
                        + "Content-Type: application/json\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                // closed in stop()
            }
        }
    }
}
