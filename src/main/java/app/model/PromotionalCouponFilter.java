package app.model;

import static app.json.JsonUtils.optStringOrDefault;

import java.io.Serializable;

import org.json.JSONObject;

import app.data.EnumTables;
import app.util.JsonSerializable;

public class PromotionalCouponFilter implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * The type is matched by name, using the loyalty card type names (1 CATEGORY, 2 COMPANY) that
     * the filter types share; the first matching value wins, and 1 is kept when the name is
     * missing or matches none.
     */
    public PromotionalCouponFilter(JSONObject json) {
        // type
        String name = optStringOrDefault(json, "type", "");
        int value = 1;
        for (int i = 0; i < EnumTables.promotionalCouponFilterTypeValues().length; i++) {
            if (EnumTables.loyaltyCardTypeName(EnumTables.promotionalCouponFilterTypeValues()[i]).equals(name)) {
                value = EnumTables.promotionalCouponFilterTypeValues()[i];
                break;
            }
        }
        this.type = value;

        this.id = json.optLong("id");
        this.name = optStringOrDefault(json, "name", "");
        this.isSelected = json.optBoolean("isSelected");
    }

    /**
     * Takes the type as given, without a name lookup. isSelected stays false.
     */
    public PromotionalCouponFilter(JSONObject json, int type) {
        this.type = type;
        this.id = json.optLong("id");
        this.name = optStringOrDefault(json, "name", "");
    }

    public int type;

    public long id;
    public String name;

    public boolean isSelected;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            // Written as a name through the same lookup the first constructor uses, so it reads
            // back as the same type.
            json.put("type", EnumTables.loyaltyCardTypeName(this.type));
            json.put("isSelected", this.isSelected);
        }
        catch (Exception ex) {
            // suppress
        }
        return json;
    }
}
