/*
 * Holds one invitation read from a JSON object and writes the same three keys back out, so the
 * output of toJson can be fed to the constructor again. The created date stays a string and is
 * only turned into a Calendar when asked for.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Invite implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String createdDate;
    public String inviter;

    public Invite(JSONObject json) {
        id = json.optLong("id");
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        inviter = JsonUtils.optStringOrDefault(json, "inviter", "");
    }

    /**
     * Builds a new formatter on each call with the pattern year-month-day hour:minute:second. If
     * parsing fails, for example on the empty-string default or another layout, the stack trace is
     * printed and the Calendar keeps the current time.
     */
    public Calendar getCreatedCalendar() {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(createdDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception from put is swallowed, so the object returned holds whatever keys were
        // added before the failure.
        try {
            json.put("id", id);
            json.put("createdDate", createdDate);
            json.put("inviter", inviter);
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
