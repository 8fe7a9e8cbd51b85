/*
 * Links an assignment id and date to a company and a shop. Company and shop are read as strings
 * and parsed by Company.parse and Place.fromJsonString, while toJson writes them back as nested
 * objects built by their own toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ShopAssignment implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String id;
    public String assignmentDate;
    public Company company;
    public Place shop;

    public ShopAssignment(JSONObject json) {
        super();
        // id is kept as a string, defaulting to "" when absent.
        id = JsonUtils.optStringOrDefault(json, "id", "");
        assignmentDate = JsonUtils.optStringOrDefault(json, "assignmentDate", "");
        company = Company.parse(JsonUtils.optStringOrNull(json, "company"));
        shop = Place.fromJsonString(JsonUtils.optStringOrNull(json, "shop"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("assignmentDate", assignmentDate);
            // A null company or shop is written as JSONObject.NULL; any exception is swallowed and
            // the partial object is returned.
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
            json.put("shop", shop == null ? JSONObject.NULL : shop.toJson());
        } catch (Exception ex) {
        }
        return json;
    }
}
