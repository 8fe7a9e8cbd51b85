/*
 * Wraps a merchant's name and logo image parsed from JSON, writing them back under the same keys
 * in toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Merchant implements Serializable, JsonSerializable {

    public Merchant(JSONObject json) {
        name = JsonUtils.optStringOrDefault(json, "name", "");

        JSONObject logo = json.optJSONObject("logo");
        // A missing or empty logo object is replaced by an Image built from an empty JSONObject,
        // so logo is non-null after construction.
        this.logo = JsonUtils.isEmptyObject(logo) ? new Image(new JSONObject()) : new Image(logo);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("logo", logo == null ? JSONObject.NULL : logo.toJson());
        } catch (Exception e) {
        }
        return json;
    }

    public String name;
    public Image logo;

    private static final long serialVersionUID = 0L;
}
