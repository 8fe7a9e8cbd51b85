/*
 * Holds a reminder's start time of day and repeat interval, and converts the interval type between
 * its numeric code and a name via EnumTables. The JSON constructor matches the name back to a code
 * and toJson writes the name. getStartCalendar parses startTime with the shared TIME_FORMAT.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Reminder implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String startTime;
    public int intervalType, intervalValue;
    public boolean isDeleted;
    /**
     * One formatter, shared by every instance, used both to format and to parse.
     */
    public final static transient SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public Reminder(JSONObject json) {
        id = json.optLong("id");
        startTime = JsonUtils.optStringOrNull(json, "startTime");
        String intervalTypeString = JsonUtils.optStringOrNull(json, "intervalType");
        // Falls back to the first interval type when the name is unknown
        int intervalType = 1;
        for (int i = 0; i < EnumTables.getBudgetIntervalTypes().length; ++i) {
            // Compares each known type's name with the JSON string; the first match wins.
            if (EnumTables.reportPeriodName(EnumTables.getBudgetIntervalTypes()[i]).equals(intervalTypeString)) {
                intervalType = EnumTables.getBudgetIntervalTypes()[i];
                break;
            }
        }
        this.intervalType = intervalType;
        intervalValue = json.optInt("intervalValue");
        isDeleted = json.optBoolean("isDeleted");
    }

    public Reminder(Reminder other) {
        id = other.id;
        startTime = other.startTime;
        intervalType = other.intervalType;
        intervalValue = other.intervalValue;
        isDeleted = other.isDeleted;
    }

    public Reminder() {
        id = 0;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        // Current time of day with seconds set to 0, for example 14:05:00.
        startTime = TIME_FORMAT.format(cal.getTime());
        intervalType = 1;
        // Interval value defaults to today's day of the month, with interval type 1.
        intervalValue = cal.get(Calendar.DAY_OF_MONTH);
        isDeleted = false;

    }

    public Calendar getStartCalendar() {
        Calendar cal = Calendar.getInstance();
        try {
            // Only a time is parsed, so the result falls on the epoch day, not today; a null or
            // malformed startTime leaves the current date and time.
            cal.setTime(TIME_FORMAT.parse(startTime));
        } catch (Exception ex) {
        }
        return cal;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("startTime", this.startTime);
            json.put("intervalType", EnumTables.reportPeriodName(this.intervalType));
            json.put("intervalValue", this.intervalValue);
            json.put("isDeleted", this.isDeleted);
        } catch (Exception ex) {
        }
        return json;
    }
}
