/*
 * Wraps a single identifier string read from JSON, defaulting to an empty string, and writes it
 * back under the same key.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Identifier implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String identifier;

    public Identifier(JSONObject json) {
        identifier = JsonUtils.optStringOrDefault(json, "identifier", "");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
        } catch (Exception e) {
        }

        return json;
    }
}
