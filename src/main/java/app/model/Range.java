/*
 * Pair of before and after numbers read from JSON, each defaulting to 0.0 when missing, and
 * written back under the same keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class Range implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public double before, after;

    public Range(JSONObject json) {
        before = json.optDouble("before", 0.0);
        after = json.optDouble("after", 0.0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("before", this.before);
            result.put("after", this.after);
        }
        catch (Exception ex) {
        }

        return result;
    }
}
