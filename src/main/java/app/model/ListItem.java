/*
 * Models one list entry with a name, a comment, a price, a quantity, purchase and package flags,
 * an optional Tier category and two measurement units. It is built either from JSON or from a bare
 * name. Units are held as integer ids, parsed from names by EnumTables and written back as names.
 * The local fields isSelected, originalComment, isDeleted and isSynced are never written by
 * toJson, so they do not survive a JSON round trip, and the JSON constructor resets them.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.DimensionUtils;
import app.util.JsonSerializable;

public class ListItem implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String name;
    public String comment;
    public double price;
    public double quantity;

    public boolean isPurchased;
    public boolean isSellAsPackage;
    public Tier category;
    public int unit;
    public int baseUnit;

    /**
     * Not read from or written to JSON. It stays at Java's default of false until a caller sets
     * it.
     */
    public boolean isSelected;

    //app values
    public String originalComment;
    public boolean isDeleted;
    public boolean isSynced;

    public ListItem(JSONObject json) {
        id = json.optLong("id");
        name = JsonUtils.optStringOrDefault(json, "name", "");
        comment = JsonUtils.optStringOrDefault(json, "comment", "");
        price = json.optDouble("price", 0.0);
        quantity = json.optDouble("quantity", 0.0);
        isPurchased = json.optBoolean("isPurchased");
        isSellAsPackage = json.optBoolean("isSellAsPackage");
        JSONObject categoryJson = json.optJSONObject("category");
        // An absent or empty category object leaves category null, and toJson then writes
        // JSONObject.NULL for it.
        category = JsonUtils.isEmptyObject(categoryJson) ? null : new Tier(categoryJson);
        // A missing unit key passes null to EnumTables.parseMeasurementUnit, and whatever id that
        // returns is then subject to the unit 10 fallback below.
        unit = EnumTables.parseMeasurementUnit(JsonUtils.optStringOrNull(json, "unit"));
        baseUnit = EnumTables.parseMeasurementUnit(JsonUtils.optStringOrNull(json, "baseUnit"));

        //name filters
        if (name != null && name.length() > 0) {
            // Only non-empty names are passed through DimensionUtils.filterText, so an empty name
            // is kept as it is.
            name = DimensionUtils.filterText(name).toString();
        }

        //unit 10 falls back to baseUnit, or to 1 when baseUnit is 10 as well
        if (unit == 10) {
            // For example, unit 10 with baseUnit 3 gives unit 3, and unit 10 with baseUnit 10
            // gives unit 1. baseUnit itself is never changed here.
            if (baseUnit == 10)
                unit = 1;
            else
                unit = baseUnit;
        }

        // Keeps the comment as it was received, so it stays available after comment is edited.
        originalComment = comment;
        isDeleted = false;
        isSynced = false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("comment", comment);
            json.put("price", price);
            json.put("quantity", quantity);
            json.put("isPurchased", isPurchased);
            json.put("isSellAsPackage", isSellAsPackage);
            json.put("unit", EnumTables.measurementUnitName(unit));
            json.put("baseUnit", EnumTables.measurementUnitName(baseUnit));
            // A null category is written as JSONObject.NULL, so the key is present in every
            // output.
            json.put("category", category == null ? JSONObject.NULL : category.toJson());
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }

    /**
     * Creates an entry from a name alone: id 0, zero price and quantity, no category,
     * isSellAsPackage true, unit 1 and baseUnit 10. Unlike the JSON constructor, it does not pass
     * the name through DimensionUtils.filterText.
     */
    public ListItem(String name) {
        id = 0L;
        this.name = name;
        comment = "";
        price = 0.0;
        quantity = 0.0;
        isPurchased = false;
        isSellAsPackage = true;
        category = null;
        unit = 1;
        baseUnit = 10;

        originalComment = "";
        isDeleted = false;
        isSynced = false;
    }
}
