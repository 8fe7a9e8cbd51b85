/*
 * Wraps a single URL read from JSON; a missing url stays null and is written back as JSON null, so
 * the value round-trips.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Link implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public String url;

    public Link(JSONObject json) {
        url = JsonUtils.optStringOrNull(json, "url");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("url", this.url == null ? JSONObject.NULL : this.url);
        }
        catch (JSONException e) {
        }
        return result;
    }
}
