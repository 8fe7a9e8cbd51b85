/*
 * Reads and writes a single connected flag nested under a "facebook" object, so JSON shaped
 * {"facebook":{"isConnected":true}} round-trips through the constructor and toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonSerializable;

public class FacebookConnection implements Serializable, JsonSerializable {

    public FacebookConnection(JSONObject json) {
        JSONObject fb = json.optJSONObject("facebook");
        // A missing or non-object "facebook" value, or a missing isConnected key, leaves connected
        // false.
        connected = fb == null ? false : fb.optBoolean("isConnected");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject fb = new JSONObject();
            fb.put("isConnected", connected);
            json.put("facebook", fb);
        } catch (JSONException e) {
        }
        return json;
    }

    public boolean connected;

    private static final long serialVersionUID = 0L;

}
