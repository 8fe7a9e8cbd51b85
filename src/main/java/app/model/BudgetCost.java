/*
 * Maps a budget cost entry, with an optional Reminder, between JSON and fields. It can also be
 * created locally with id 0 and no reminder.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class BudgetCost implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public double value;
    public String name;
    public Reminder reminder;
    public boolean isDeleted;

    /**
     * Missing keys give id 0, value 0.0, an empty name and isDeleted false.
     */
    public BudgetCost(JSONObject json) {
        this.id = json.optLong("id");
        this.value = json.optDouble("value", 0.0);
        this.name = JsonUtils.optStringOrDefault(json, "name", "");

        JSONObject reminderJson = json.optJSONObject("reminder");
        // An absent or empty reminder object leaves reminder null rather than an empty Reminder.
        this.reminder = JsonUtils.isEmptyObject(reminderJson) ? null : new Reminder(reminderJson);

        this.isDeleted = json.optBoolean("isDeleted");
    }

    public BudgetCost(String name, double value) {
        this.id = 0;
        this.value = value;
        this.name = name;
        this.reminder = null;
        this.isDeleted = false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", this.id);
            // NaN goes out as JSON null because org.json rejects non-finite numbers; a failing put
            // skips the remaining keys, since all the puts share one try.
            result.put("value", Double.isNaN(this.value) ? JSONObject.NULL : this.value);
            result.put("name", this.name);
            result.put("reminder", this.reminder == null ? JSONObject.NULL : this.reminder.toJson());
            result.put("isDeleted", this.isDeleted);
        } catch (Exception ex) {
        }
        return result;
    }
}
