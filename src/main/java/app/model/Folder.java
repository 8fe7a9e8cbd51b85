/*
 * Holds a budget folder parsed from JSON, and toJson writes the same keys back so an instance can
 * be stored and rebuilt. Strings default to empty text and numbers to zero. The purchase category
 * is null when isEmptyObject reports it empty, and the JSON key "isOwner" maps to isOwnerFlag.
 * isSelected is never read from or written to JSON, so only Java serialization carries it.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Folder implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 1;

    public long id;
    public long parentId;
    public String name;
    public String createdDate;
    public double value;
    public double monthlyValue;
    public PurchaseCategory purchaseCategory;
    public boolean isInExtendedBudget;
    public boolean isArchived;
    public boolean isOwnerFlag;
    public boolean isSelected;

    public Folder(JSONObject object) {
        this.id = object.optLong("id");
        this.parentId = object.optLong("parentId");
        this.name = JsonUtils.optStringOrDefault(object, "name", "");
        this.createdDate = JsonUtils.optStringOrDefault(object, "createdDate", "");
        this.value = object.optDouble("value", 0);
        this.monthlyValue = object.optDouble("monthlyValue", 0);
        JSONObject category = object.optJSONObject("purchaseCategory");
        this.purchaseCategory = JsonUtils.isEmptyObject(category) ? null : new PurchaseCategory(category);
        this.isInExtendedBudget = object.optBoolean("isInExtendedBudget");
        this.isArchived = object.optBoolean("isArchived");
        this.isOwnerFlag = object.optBoolean("isOwner");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("parentId", parentId);
            json.put("name", name);
            json.put("createdDate", createdDate);
            // org.json's put throws on NaN, and the surrounding catch would then drop every later
            // key, so NaN is written as JSON null instead.
            json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);
            json.put("monthlyValue", monthlyValue);
            json.put("purchaseCategory", purchaseCategory == null ? JSONObject.NULL : purchaseCategory.toJson());
            json.put("isInExtendedBudget", isInExtendedBudget);
            json.put("isArchived", isArchived);
            json.put("isOwner", isOwnerFlag);
        } catch (Exception ex) {

        }
        return json;
    }

    /**
     * Returns the extended icon's show URL requested at size by size pixels, not a name. It
     * returns null when there is no category or the category has no extended icon.
     */
    public String getCategoryName(int size) {
        String url = null;
        FileLink extendedIcon;
        if(purchaseCategory != null && (extendedIcon = purchaseCategory.extendedIcon) != null) {
            url = extendedIcon.getShowUrlWithSize(size, size);
        }
        return url;
    }

    /**
     * Sets only name, so id and parentId are 0 and createdDate and purchaseCategory are null.
     */
    public Folder(String name) {
        this.name = name;
    }
}
