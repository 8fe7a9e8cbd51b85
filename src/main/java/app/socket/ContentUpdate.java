/*
 * Turns a content-update JSON object into a numeric update type and a package id.
 * PackageHandlerTask builds one from a packet's data object and gets nothing back when the object
 * is empty.
 */
package app.socket;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;

/** Treść informacji o aktualizacji */
public class ContentUpdate {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public int updateType;
    public long packageId;

    public ContentUpdate(JSONObject json) {
        String eventName = json.optString("type");

        int i = 0;
        // Goes through the table's values in order and takes the first whose event name equals the
        // JSON "type"; when none matches, the type stays 4.
        int updateType = 4;
        while (true) {
            if (i >= EnumTables.contentUpdateTypeValues().length) {
                break;
            } else if (EnumTables.checklistEventName(EnumTables.contentUpdateTypeValues()[i]).equals(eventName)) {
                updateType = EnumTables.contentUpdateTypeValues()[i];
                break;
            }
            i++;
        }
        this.updateType = updateType;
        // optLong gives 0 when "id" is absent or not a number.
        packageId = json.optLong("id");

        String dateStr = JsonUtils.optStringOrNull(json, "dispatchDate");
    }

    public static ContentUpdate fromJson(JSONObject json) {
        // Returns null for an empty object so callers can skip it.
        if (JsonUtils.isEmptyObject(json)) return null;
        else return new ContentUpdate(json);
    }

}
