/*
 * Holds one loyalty group's id, name and three point and transaction amounts read from JSON, and
 * writes them back under the same upper-case keys so the constructor and toJson mirror each other.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class LoyaltyGroup implements Serializable, JsonSerializable {

    public LoyaltyGroup(JSONObject json) {
        id = json.optLong("id");
        // Each numeric amount falls back to 0 when its key is absent, and optLong gives the id 0
        // in the same case.
        pointsCostForBasicMonetaryUnit = json.optDouble("POINTS_COST_FOR_BASIC_MONETARY_UNIT", 0);
        pointsForBasicMonetaryUnit = json.optDouble("POINTS_FOR_BASIC_MONETARY_UNIT", 0);
        minimalTransactionValue = json.optDouble("MINIMAL_TRANSACTION_VALUE", 0);
        name = JsonUtils.optStringOrDefault(json, "name", "");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // org.json's put rejects NaN or infinite doubles with a JSONException, so such a value
            // in any amount field ends serialization here, keeping only the keys already added.
            json.put("POINTS_COST_FOR_BASIC_MONETARY_UNIT", pointsCostForBasicMonetaryUnit);
            json.put("POINTS_FOR_BASIC_MONETARY_UNIT", pointsForBasicMonetaryUnit);
            json.put("MINIMAL_TRANSACTION_VALUE", minimalTransactionValue);
            json.put("name", name);
        } catch (Exception e) {
        }    
        return json;
    }

    public long id;
    public double pointsCostForBasicMonetaryUnit;
    public double pointsForBasicMonetaryUnit;
    public double minimalTransactionValue;
    public String name;

    private static final long serialVersionUID = 0L;

}
