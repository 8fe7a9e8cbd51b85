/*
 * Builds the WebSocket address from a server configuration stored as JSON under
 * "webSocketConfiguration" in the private "PrefsFile" preferences. It returns null when the
 * context is null, nothing is stored, the JSON does not parse, the host is missing or the port is
 * 0.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.HtmlBuilder;
import app.model.ServerConfig;

public class WebSocketConfigReader {
	public static boolean configLoaded;

    public static String getWebSocketUrl(Context context) {
        String socketUrl = null;
        ServerConfig config = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
            String webSocketJsonString = settings.getString("webSocketConfiguration", null);
            if (webSocketJsonString != null) {
                try {
                    config = new ServerConfig(new JSONObject(webSocketJsonString));

                } catch (JSONException e) {
                }
            }
        }
        if (config != null && config.host != null && config.port != 0) {
            // The ssl flag selects the wss scheme, otherwise ws; the host and port follow, joined
            // by a colon.
            socketUrl = HtmlBuilder.builderOf(config.ssl ? "wss" : "ws", "://").append(config.host).append(":").append(config.port).toString();
        }

        return socketUrl;
    }

}
