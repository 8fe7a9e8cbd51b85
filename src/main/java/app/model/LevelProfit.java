/*
 * A reward tied to a level, read from JSON. Missing nested level, photo and QR-code objects are
 * replaced by objects built from empty JSON. The start and stop dates stay as strings until
 * getStartDate or getStopDate parses them into a Calendar. toJson writes the stored fields back
 * under their JSON keys. The placeholder drawable is set locally and is never written out.
 */
package app.model;

import static app.json.JsonUtils.isEmptyObject;
import static app.json.JsonUtils.optStringOrDefault;
import static app.json.JsonUtils.optStringOrNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class LevelProfit implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public LevelProfit(JSONObject json) {
        this.id = json.optLong("id");
        this.points = json.optInt("points");
        this.name = optStringOrDefault(json,"name", "");
        this.description = optStringOrDefault(json,"description", "");
        this.stopDate = optStringOrDefault(json,"stopDate", "");
        this.startDate = optStringOrDefault(json,"startDate", "");
        // Unlike the other strings, code stays null when absent. toJson then calls put with null,
        // which in org.json removes the key, so the key is missing from the output.
        this.code = optStringOrNull(json,"code");

        JSONObject jsonLevel = json.optJSONObject("level");
        // A missing or empty object still yields a Level, so level, photo and qrCode are non-null
        // after construction and callers can read them without checks.
        this.level = (isEmptyObject(jsonLevel)) ? (new Level(new JSONObject())) : (new Level(jsonLevel));

        JSONObject jsonPhoto = json.optJSONObject("photo");
        this.photo = (isEmptyObject(jsonPhoto)) ? (new FileLink(new JSONObject())) : (new FileLink(jsonPhoto));

        JSONObject jsonQrCode = json.optJSONObject("qrCode");
        this.qrCode = (isEmptyObject(jsonQrCode)) ? (new FileRef(new JSONObject())) : (new FileRef(jsonQrCode));

        // The resource shown while the photo is loading or missing; it is not part of the JSON.
        placeholderDrawable = R.drawable.placeholder_1;
    }

    public long id;
    public String code;
    public String name;
    public Level level;
    public int points;
    public String description;
    public String startDate;
    public String stopDate;
    public FileLink photo;
    public FileRef qrCode;

    public int placeholderDrawable;

    /**
     * Parses startDate with the pattern "yyyy-MM-dd HH:mm:ss". If the string is empty or in
     * another format, the parse fails silently and the current time is returned instead.
     */
    public Calendar getStartDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(format.parse(this.startDate));
        }
        catch (Exception ex) {
            // suppress
        }
        return date;
    }

    /**
     * Uses the same pattern and the same fallback to the current time as getStartDate.
     */
    public Calendar getStopDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(format.parse(this.stopDate));
        }
        catch (Exception ex) {
            // suppress
        }
        return date;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("points", this.points);
            json.put("name", this.name);
            json.put("description", this.description);
            json.put("stopDate", this.stopDate);
            json.put("startDate", this.startDate);
            json.put("code", this.code);
            json.put("level", ((this.level == null) ? (JSONObject.NULL) : (this.level.toJson())));
            json.put("photo", ((this.photo == null) ? (JSONObject.NULL) : (this.photo.toJson())));
            json.put("qrCode", ((this.qrCode == null) ? (JSONObject.NULL) : (this.qrCode.toJson())));
        }
        catch (Exception ex) {
            // suppress
        }
        return json;
    }
}
