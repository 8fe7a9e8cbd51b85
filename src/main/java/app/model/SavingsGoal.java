/*
 * Maps a savings goal between JSON and fields, including its photo as a FileLink and its list of
 * Payout savings. The JSON constructor always sets photo and savings to non-null values.
 * getPlannedEndCalendar turns plannedEndDate into a Calendar, and toJson writes the same keys
 * back, with completed stored under isCompleted.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class SavingsGoal implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public double value, savingsAmount;
    /**
     * isFavorite is neither read from nor written to JSON.
     */
    public boolean isFavorite, completed;
    public String createdDate, plannedEndDate, name;
    public ArrayList<Payout> savings;
    public FileLink photo;

    public SavingsGoal(JSONObject json) {
        id = json.optLong("id");
        value = json.optDouble("value", 0.0);
        savingsAmount = json.optDouble("savingsAmount", 0.0);
        completed = json.optBoolean("isCompleted");
        createdDate = JsonUtils.optStringOrNull(json, "createdDate");
        plannedEndDate = JsonUtils.optStringOrNull(json, "plannedEndDate");
        name = JsonUtils.optStringOrDefault(json, "name", "");

        JSONObject fileJson = json.optJSONObject("photo");
        // An absent or empty photo still yields a FileLink built from an empty object, so
        // getPhotoUrl can call it without a null check.
        photo = JsonUtils.isEmptyObject(fileJson) ? new FileLink(new JSONObject()) : new FileLink(fileJson);

        JSONArray savingsJson = json.optJSONArray("savings");

        savings = new ArrayList<>();
        if(!JsonUtils.isEmptyArray(savingsJson)) {
            for (int i = 0; i < savingsJson.length(); i++) {
                try {
                    // An entry that is not an object, or whose Payout constructor throws, is
                    // skipped and the rest are kept.
                    savings.add(new Payout(savingsJson.getJSONObject(i)));
                } catch (Exception ex) {
                }
            }
        }
    }

    public String getPhotoUrl(int i) {
        return photo.getShowUrlWithWidth(i);
    }

    public Calendar getPlannedEndCalendar() {
        if (!TextUtils.isEmpty(plannedEndDate)) {
            // Date only, in the default locale, so the time part of the result is midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(plannedEndDate));
                return cal;
            } catch (Exception ex) {
            }
        }
        // Null both for an empty plannedEndDate and for one that does not parse.
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("value", this.value);
            json.put("savingsAmount", this.savingsAmount);
            json.put("isCompleted", this.completed);
            json.put("createdDate", this.createdDate == null ? JSONObject.NULL : this.createdDate);
            json.put("plannedEndDate", this.plannedEndDate == null ? JSONObject.NULL : this.plannedEndDate);
            // These null checks cover fields reassigned after construction.
            json.put("photo", this.photo == null ? JSONObject.NULL : this.photo.toJson());
            json.put("savings", this.savings == null ? JSONObject.NULL : JsonUtils.toJsonArray(this.savings));
        }
        catch (Exception ex) {
        }
        return json;
    }
}
