/*
 * Parses a release-notes record from JSON. Blank text fields become null, and the "changelog"
 * array becomes a list of ChangeEntry. getCreatedDateFormatted turns createdDate into a
 * day.month.year display string. There is no toJson, and the class is only Serializable.
 */
package app.model;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;

public class ReleaseNotes implements Serializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public String createdDate;
    public String expirationDate;
    public String description;
    public ArrayList<ChangeEntry> changelog;
    public String data;

    public ReleaseNotes(JSONObject json) {
        super();
        id = json.optLong("id");
        // optString without a fallback returns "" for a missing key, and null is passed as the
        // fallback for blank values, unlike the "" default other models use.
        createdDate = JsonUtils.defaultIfBlank(json.optString("createdDate"), null);
        expirationDate = JsonUtils.defaultIfBlank(json.optString("expirationDate"), null);
        description = JsonUtils.defaultIfBlank(json.optString("description"), null);
        JSONArray list = json.optJSONArray("changelog");
        // The list is created before the array is checked, so changelog is empty rather than null
        // when "changelog" is missing. Elements that are not objects are skipped.
        ArrayList<ChangeEntry> entries = new ArrayList<ChangeEntry>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    long rid = item.optLong("id");
                    String before = JsonUtils.defaultIfBlank(item.optString("before"), null);
                    String titleBefore = JsonUtils.defaultIfBlank(item.optString("titleBefore"), null);
                    String after = JsonUtils.defaultIfBlank(item.optString("after"), null);
                    String titleAfter = JsonUtils.defaultIfBlank(item.optString("titleAfter"), null);
                    String title = JsonUtils.defaultIfBlank(item.optString("title"), null);
                    entries.add(new ChangeEntry(rid, before, titleBefore, after, titleAfter, title));
                }
            }
        }
        changelog = entries;
        data = JsonUtils.defaultIfBlank(json.optString("data"), null);
    }

    /**
     * Parses createdDate with the "yyyy-MM-dd HH:mm:ss" pattern and returns only its day, month
     * and year as "dd.MM.yyyy". A null value or one in another format throws inside the try, and
     * the raw createdDate is returned, which may be null.
     */
    public String getCreatedDateFormatted() {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = df.parse(createdDate);
            cal.setTime(date);
            // android.text.format.DateFormat.format returns a CharSequence; the StringBuilder
            // turns it into a String.
            return new StringBuilder().append(DateFormat.format("dd.MM.yyyy", cal)).toString();
        } catch (Exception ex) {
            return createdDate;
        }
    }

    /**
     * One changelog row with before and after texts and their titles, any of which may be null.
     */
    public static class ChangeEntry implements Serializable {
        private static final long serialVersionUID = 0L;

        public String before;
        public String titleBefore;
        public String after;
        public String titleAfter;
        public String title;

        public ChangeEntry(long id, String before, String titleBefore, String after, String titleAfter, String title) {
            this.before = before;
            this.titleBefore = titleBefore;
            this.after = after;
            this.titleAfter = titleAfter;
            this.title = title;
        }
    }
}
