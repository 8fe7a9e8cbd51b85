/*
 * Holds an overall open flag and one OpeningHours entry per weekday, each read from a key named
 * after the day and written back under that key by toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class WeeklySchedule implements Serializable, JsonSerializable {

    public WeeklySchedule(JSONObject json) {
        // optBoolean yields false when isOpen is missing.
        isOpen = json.optBoolean("isOpen");
        // Each day gets whatever optJSONObject returns, which is null for a missing or non-object
        // key; the field then holds whatever OpeningHours.fromJson gives for that input.
        monday = OpeningHours.fromJson(json.optJSONObject("monday"));
        tuesday = OpeningHours.fromJson(json.optJSONObject("tuesday"));
        wednesday = OpeningHours.fromJson(json.optJSONObject("wednesday"));
        thursday = OpeningHours.fromJson(json.optJSONObject("thursday"));
        friday = OpeningHours.fromJson(json.optJSONObject("friday"));
        saturday = OpeningHours.fromJson(json.optJSONObject("saturday"));
        sunday = OpeningHours.fromJson(json.optJSONObject("sunday"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("isOpen", isOpen);
            // A null day is written as JSON null rather than omitted, so its key still appears in
            // the output.
            json.put("monday", monday == null ? JSONObject.NULL : monday.toJson());
            json.put("tuesday", tuesday == null ? JSONObject.NULL : tuesday.toJson());
            json.put("wednesday", wednesday == null ? JSONObject.NULL : wednesday.toJson());
            json.put("thursday", thursday == null ? JSONObject.NULL : thursday.toJson());
            json.put("friday", friday == null ? JSONObject.NULL : friday.toJson());
            json.put("saturday", saturday == null ? JSONObject.NULL : saturday.toJson());
            json.put("sunday", sunday == null ? JSONObject.NULL : sunday.toJson());
        } catch (Exception e) {
        }
        return json;
    }

    public boolean isOpen;
    public OpeningHours monday;
    public OpeningHours tuesday;
    public OpeningHours wednesday;
    public OpeningHours thursday;
    public OpeningHours friday;
    public OpeningHours saturday;
    public OpeningHours sunday;

    private static final long serialVersionUID = 0L;

}
