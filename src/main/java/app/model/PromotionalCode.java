/*
 * Models a promotional code parsed from JSON: the textual source is mapped to an int code, string
 * fields get an empty fallback, and nested company and QR-code objects are handed to their own
 * types. fromJson builds an instance from raw text, toJson writes the same keys back with the
 * source turned into its name again, and getStopCalendar turns the stopDate text into a Calendar.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class PromotionalCode implements Serializable, JsonSerializable {

    public PromotionalCode(JSONObject json) {
        // Map the source name to its code; 3 when no known name matches
        String source = JsonUtils.optStringOrNull(json, "source");
        // If source is null, equals(null) is false for every name, so the result stays 3; the loop
        // keeps the first matching value.
        int sourceType = 3;
        for (int i=0; i<EnumTables.promotionalCodeSourceTypeValues().length; i++)
            if (EnumTables.codeSourceName(EnumTables.promotionalCodeSourceTypeValues()[i]).equals(source)) {
                sourceType = EnumTables.promotionalCodeSourceTypeValues()[i];
                break;
            }
        this.source = sourceType;

        value = JsonUtils.optStringOrDefault(json, "value", "");
        usageDate = JsonUtils.optStringOrDefault(json, "usageDate", "");
        startDate = JsonUtils.optStringOrDefault(json, "startDate", "");
        stopDate = JsonUtils.optStringOrDefault(json, "stopDate", "");
        name = JsonUtils.optStringOrDefault(json, "name", "");
        description = JsonUtils.optStringOrDefault(json, "description", "");
        unavailabilityReason = JsonUtils.optStringOrDefault(json, "unavailabilityReason", "");
        isOwned = json.optBoolean("isOwned");
        isUsed = json.optBoolean("isUsed");
        isAvailable = json.optBoolean("isAvailable");
        isEmployeeAuthorizationRequired = json.optBoolean("isEmployeeAuthorizationRequired");

        company = Company.fromJson(json.optJSONObject("company"));

        JSONObject qrCode = json.optJSONObject("qrCode");
        // A missing or empty qrCode object becomes a FileRef over an empty JSONObject, so qrCode
        // is non-null after construction.
        this.qrCode = JsonUtils.isEmptyObject(qrCode) ? new FileRef(new JSONObject()) : new FileRef(qrCode);
    }

    /**
     * Returns null for blank text, text that is not a JSON object, or an empty object {};
     * otherwise it returns a parsed instance.
     */
    public static PromotionalCode fromJson(String jsonStr) {
        if (JsonUtils.isBlank(jsonStr)) {
            return null;
        } else {
            PromotionalCode result = null;
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (!JsonUtils.isEmptyObject(json)) {
                    result = new PromotionalCode(json);
                }
            } catch (JSONException e) {
            }
            return result;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Writes the name for the stored code, so reading it back through the constructor
            // gives the same int whenever that name is in the table.
            json.put("source", EnumTables.codeSourceName(source));
            json.put("value", value);
            json.put("usageDate", usageDate);
            json.put("startDate", startDate);
            json.put("stopDate", stopDate);
            json.put("name", name);
            json.put("description", description);
            json.put("unavailabilityReason", unavailabilityReason);
            json.put("isOwned", isOwned);
            json.put("isUsed", isUsed);
            json.put("isAvailable", isAvailable);
            json.put("isEmployeeAuthorizationRequired", isEmployeeAuthorizationRequired);
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
            json.put("qrCode", qrCode == null ? JSONObject.NULL : qrCode.toJson());
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Parses stopDate with pattern yyyy-MM-dd HH:mm:ss in the default locale and time zone. An
     * empty or null stopDate, or one in another layout, makes parse throw, and null is returned.
     * Each call builds a fresh Calendar.
     */
    public Calendar getStopCalendar() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar result = Calendar.getInstance();
            result.setTime(sdf.parse(stopDate));
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Compares against the int code produced by the constructor's mapping, not against the source
     * string.
     */
    public boolean isSourceEmployee() {
        return source == 2;
    }

    public int source;
    public String value;
    public String usageDate;
    public String startDate;
    public String stopDate;
    public String name;
    public String description;
    public String unavailabilityReason;
    public boolean isOwned;
    public boolean isUsed;
    public boolean isAvailable;
    public boolean isEmployeeAuthorizationRequired;
    public Company company;
    public FileRef qrCode;

    private static final long serialVersionUID = 0L;

}
