/*
 * Models one user activity entry read from JSON: its id, the id and currency of the related
 * company, a type code, a creation timestamp string, an optional image, a title and value with a
 * value type, and a list of key/value items. The constructor maps type names to integer codes
 * through EnumTables and value-type labels to ActivityValueType. toJson maps them back to names
 * and labels. ActivityItem is parsed and written by the outer class as part of the items array.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class UserActivity implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public long companyId;
    public int type;
    public String createdDate;
    public FileLink image;
    public String title;
    public String value;
    public ActivityValueType valueType;
    public ArrayList<ActivityItem> items;

    public CurrencyDto currency;

    /**
     * Parses createdDate with the pattern yyyy-MM-dd HH:mm:ss in the default locale; when parsing
     * fails, the calendar keeps the current time rather than the method returning null.
     */
    public Calendar getCreatedDateCalendar() {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = sdf.parse(createdDate);
            cal.setTime(d);
        } catch (Exception ignored) { }
        return cal;
    }

    public enum ActivityValueType {

        POINTS("POINTS"), CASH("CASH"), TAPON_POINTS("TAPON_POINTS"), NONE("NONE"), TEXT("TEXT"), MESSAGE("MESSAGE");

        /**
         * Matches on the exact label and returns NONE when nothing matches, including for a null
         * label, so callers never receive null.
         */
        public static ActivityValueType fromLabel(String label) {
            for (int i = 0; i < values().length; i++) {
                if(values()[i].label.equals(label)) {
                    return values()[i];
                }
            }
            return NONE;
        }

        public final String label;

        ActivityValueType(String label) {
            this.label = label;
        }
    }


    public UserActivity(JSONObject data) {
        id = data.optLong("id");
        JSONObject company = data.optJSONObject("company");
        // The company object supplies both companyId here and the currency below; a missing or
        // empty one gives id 0 and a null currency.
        companyId = JsonUtils.isEmptyObject(company) ? 0 : company.optLong("id");
        title = JsonUtils.optStringOrNull(data, "title");
        value = JsonUtils.optStringOrNull(data, "value");
        createdDate = JsonUtils.optStringOrDefault(data, "createdDate", "");
        valueType = ActivityValueType.fromLabel(JsonUtils.optStringOrNull(data, "valueType"));

        String typeName = JsonUtils.optStringOrNull(data, "type");
        // Fallback type code used when the name is null or matches none of the
        // userActivityTypeValues names.
        int newType = 1;
        for(int i = 0; i<EnumTables.userActivityTypeValues().length; i++) {
            if(EnumTables.userActivityTypeName(EnumTables.userActivityTypeValues()[i]).equals(typeName)) {
                newType = EnumTables.userActivityTypeValues()[i];
                break;
            }
        }
        type = newType;

        JSONObject imageData = data.optJSONObject("image");
        // Unlike DashboardItem, an absent image leaves the field null, which toJson writes as JSON
        // null.
        image = JsonUtils.isEmptyObject(imageData) ? null : new FileLink(imageData);

        JSONObject companyData = data.optJSONObject("company");
        if (!JsonUtils.isEmptyObject(companyData)) {
            JSONObject currencyData = companyData.optJSONObject("currency");
            currency = JsonUtils.isEmptyObject(currencyData) ? null : new CurrencyDto(currencyData);
        } else {
            currency = null;
        }

        JSONArray items = data.optJSONArray("items");
        // Entries that are not JSON objects are skipped, and a missing array still yields an empty
        // list, never null.
        ArrayList<ActivityItem> itms = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    itms.add(new ActivityItem(item));
                }
            }
        }
        this.items = itms;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", EnumTables.userActivityTypeName(type));
            json.put("createdDate", createdDate);
            json.put("image", image == null ? JSONObject.NULL : image.toJson());
            json.put("title", title);
            json.put("value", value);
            // The constructor sets valueType through fromLabel, which never returns null, so label
            // is read here without a check.
            json.put("valueType", valueType.label);

            JSONArray itemsJson;
            if (items == null) {
                itemsJson = null;
            } else {
                itemsJson = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    itemsJson.put(items.get(i).toJson());
                }
            }
            json.put("items", itemsJson == null ? JSONObject.NULL : itemsJson);


            // The company object is written only for a nonzero id, so a currency attached to a
            // company with id 0 is not emitted.
            if(companyId!=0L) {
                JSONObject comp = new JSONObject();
                comp.put("id", companyId);
                comp.put("currency", currency == null ? JSONObject.NULL : currency.toJson());
                json.put("company", comp);
            }
        } catch (Exception ignored) { }
        return json;
    }

    public static class ActivityItem implements Serializable, JsonSerializable {

        private static final long serialVersionUID = 0L;

        public String key;
        public String value;
        public ActivityValueType valueType;

        public ActivityItem(JSONObject data) {
            key = JsonUtils.optStringOrDefault(data, "key", "");
            value = JsonUtils.optStringOrDefault(data, "value", "");
            valueType = ActivityValueType.fromLabel(JsonUtils.optStringOrNull(data, "valueType"));
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                json.put("value", value);
                json.put("valueType", valueType);
            } catch (Exception ignored) { }
            return json;
        }
    }

}
