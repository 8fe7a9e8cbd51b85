/*
 * Carries the bought, required and received counts for one item id, read from a JSON object and
 * written back under the same keys. Missing counts become 0 through optInt, and a missing id falls
 * back to "" through JsonUtils.optStringOrDefault.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ItemQuantity implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String id;

    public int bought;
    public int required;
    public int received;

    public ItemQuantity(JSONObject json) {
        id = JsonUtils.optStringOrDefault(json, "id", "");
        bought = json.optInt("bought");
        required = json.optInt("required");
        received = json.optInt("received");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Exceptions are swallowed, so a failed put returns the keys that were added before it.
        try {
            json.put("id", id);
            json.put("bought", bought);
            json.put("required", required);
            json.put("received", received);
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
