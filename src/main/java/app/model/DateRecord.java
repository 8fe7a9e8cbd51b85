/*
 * Describes a dated or named entry with attached StorageFiles and a value. Its id comes from the
 * date's month, or else from the name's hash. getCalendar parses date both for that id and for
 * callers, and toJson writes the fields out with null and NaN as JSON null.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class DateRecord implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public String date, name;
    public ArrayList<StorageFile> files;
    public double value;
    public boolean isOpen, isEnabled;

    public DateRecord(String date, ArrayList<StorageFile> files, String name, double value, boolean isEnabled) {
        this.date = date;
        this.name = name;
        this.files = files;
        this.value = value;
        this.isEnabled = isEnabled;

        // A date takes priority over the name; with neither, id stays 0.
        long id = 0;
        if (!TextUtils.isEmpty(this.date)) {
            try {
                // Month-based id, offset so it does not clash with name hash ids
                Calendar cal = getCalendar();
                // Every date in the same month gets the same id: year*12 plus the 0-based month.
                // An unparseable date gives the current month, because getCalendar swallows parse
                // errors.
                id = Long.MAX_VALUE / 2 + (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH));
            } catch (Exception ex) {
            }
        } else if (!TextUtils.isEmpty(this.name)) {
            // An int hash can be negative and stays far below the month-based ids.
            id = this.name.hashCode();
        }

        this.id = id;
    }

    /**
     * True when files is empty; files must not be null.
     */
    public boolean allFilesDone() {
        for (StorageFile file : files) {
            if (!file.isShared) {
                return false;
            }
        }
        return true;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null or badly formatted date leaves the calendar at the current time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
        } catch (Exception e) {
        }
        return calendar;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("isOpen", this.isOpen);
            json.put("isEnabled", this.isEnabled);
            json.put("value", Double.isNaN(this.value) ? JSONObject.NULL : this.value);
            json.put("date", this.date == null ? JSONObject.NULL : this.date);
            json.put("name", this.name == null ? JSONObject.NULL : this.name);
            json.put("files", this.files == null ? JSONObject.NULL : JsonUtils.toJsonArray(this.files));
        } catch (Exception ex) {
        }
        return json;
    }
}
