/*
 * Holds one bonus of a promotion: an int type, a price, a value, a rebate and a quantity. It is
 * read from JSON and written back with the type turned into its name, using the same
 * EnumTables.prizeTypeName table in both directions.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class PromotionBonus implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public int type;

    public double price;
    public double value;
    public double rebate;

    public int quantity;

    public PromotionBonus(JSONObject json) {
        id = json.optLong("id");

        // A missing type reads as "UNKNOWN". type starts at 6 and takes the first
        // promotionBonusTypeValues entry whose prizeTypeName equals the name, keeping 6 when none
        // matches.
        String typeName = JsonUtils.optStringOrDefault(json, "type", "UNKNOWN");
        type = 6;
        for(int i = 0; i < EnumTables.promotionBonusTypeValues().length; ++i) {
            if(EnumTables.prizeTypeName(EnumTables.promotionBonusTypeValues()[i]).equals(typeName)) {
                type = EnumTables.promotionBonusTypeValues()[i];
                break;
            }
        }

        // Missing numbers become 0.0, and quantity below falls back to 0 through optInt.
        price = json.optDouble("price", 0.0);
        value = json.optDouble("value", 0.0);
        rebate = json.optDouble("rebate", 0.0);

        quantity = json.optInt("quantity");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // Writing the prizeTypeName of the int lets a type matched in the constructor map back
            // to the same name.
            json.put("type", EnumTables.prizeTypeName(type));
            json.put("price", price);
            json.put("value", value);
            json.put("quantity", quantity);
            json.put("rebate", rebate);
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }

}
