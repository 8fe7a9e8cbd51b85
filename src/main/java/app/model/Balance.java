/*
 * Holds an id and a numeric value read from JSON and written back under the same keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class Balance implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public double value;

    public Balance(JSONObject json) {
        id = json.optLong("id");
        value = json.optDouble("value", 0d);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // org.json rejects NaN doubles, so NaN is written as JSON null instead of letting put
            // throw.
            json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);

        } catch (Exception e) {
        }

        return json;
    }
}
