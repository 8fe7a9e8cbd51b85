/*
 * Holds a tier's id, name and two optional icon links read from a nested icons object, and writes
 * them back in the same nested shape, using JSON null for absent icons.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Tier implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public String name;

    public FileLink activeIcon;
    public FileLink inactiveIcon;

    public Tier(JSONObject json) {
        id = json.optLong("id");
        name = JsonUtils.optStringOrDefault(json, "name", "");

        JSONObject icons = json.optJSONObject("icons");
        // An icon stays null when isEmptyObject reports either the icons container or that icon's
        // own object empty; the || short-circuits, so icons.optJSONObject runs only after
        // isEmptyObject(icons) is false.
        activeIcon = (JsonUtils.isEmptyObject(icons) || JsonUtils.isEmptyObject(icons.optJSONObject("active"))) ? null : new FileLink(icons.optJSONObject("active"));
        inactiveIcon = (JsonUtils.isEmptyObject(icons) || JsonUtils.isEmptyObject(icons.optJSONObject("inactive"))) ? null : new FileLink(icons.optJSONObject("inactive"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            // The icons object is always written, even when both icons are null, so readers always
            // find the icons key.
            JSONObject icons = new JSONObject();
            icons.put("active", activeIcon == null ? JSONObject.NULL : activeIcon.toJson());
            icons.put("inactive", inactiveIcon == null ? JSONObject.NULL : inactiveIcon.toJson());
            json.put("icons", icons);

        } catch (Exception e) {
        }

        return json;
    }
}
