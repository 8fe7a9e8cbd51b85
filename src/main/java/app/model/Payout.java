/*
 * Reads a payout's id, creation date string and value from JSON and writes those three keys back;
 * flagged takes no part in either direction, so it keeps its default false unless a caller sets
 * it.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Payout implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public String createdDate;
    public double value;
    public boolean flagged;

    public Payout(JSONObject json) {
        id = json.optLong("id");
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        value = json.optDouble("value", 0d);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("createdDate", createdDate);
            json.put("value", value);
        } catch (JSONException e) {
        }

        return json;
    }
}
