/*
 * One selectable answer of a survey question, with an id and text read from JSON (defaulting to 0
 * and an empty string) and written back under the same keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Choice implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public String value;

    public Choice(JSONObject json) {
        id = json.optLong("id");
        value = JsonUtils.optStringOrDefault(json, "value", "");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", this.id);
            result.put("value", this.value);
        }
        catch (Exception ex) {
        }
        return result;
    }
}
