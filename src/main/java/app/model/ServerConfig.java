/*
 * Holds a host, a port and an SSL flag read from JSON, where the flag is nested as isEnabled
 * inside an ssl object. toJson rebuilds that nesting.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ServerConfig implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public int port;

    public String host;

    public boolean ssl;

    public ServerConfig(JSONObject json) {
        // A missing port reads as 0, and a missing host falls back to "".
        port = json.optInt("port");
        host = JsonUtils.optStringOrDefault(json, "host", "");
        // A missing or null ssl key short-circuits to false before optJSONObject is called.
        ssl = !json.isNull("ssl") && json.optJSONObject("ssl").optBoolean("isEnabled");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("port", port);
            json.put("host", host);
            // The flag is written as isEnabled inside an ssl object, the same shape the
            // constructor reads.
            JSONObject sslJson = new JSONObject();
            sslJson.put("isEnabled", ssl);
            json.put("ssl", sslJson);
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
