/*
 * Models a stored user file: its metadata, location, value, warranty, folder and receipt, read
 * from JSON and written back. type and state are held as ints and converted to and from their
 * names by EnumTables in both directions. Two helpers turn archivingDate and warrantyEndDate into
 * Calendar values with the same "yyyy-MM-dd HH:mm:ss" pattern, but they fall back differently on
 * failure.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class StorageItem implements Serializable, JsonSerializable {
    /**
     * Java serialization compares this value, so changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    public String fileName;
    public String createdDate;
    public String customCreatedDate;
    public String archivingDate;
    public String warrantyEndDate;
    public long size;
    public String url;
    public double longitude;
    public double latitude;
    public double value;
    public int type;
    public boolean warranty;
    public int state;
    public Folder folder;
    public ReceiptInfo receipt;
    public String archiver;
    public long storageItemId;

    /**
     * flagged is neither read by the constructor nor written by toJson, so it exists only in
     * memory and in Java serialization.
     */
    public boolean flagged;

    public StorageItem(JSONObject json) {
        super();
        id = json.optLong("id");
        storageItemId = json.optLong("storageItemId");
        fileName = JsonUtils.optStringOrDefault(json, "fileName", "");
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        customCreatedDate = JsonUtils.optStringOrDefault(json, "customCreatedDate", "");
        warrantyEndDate = JsonUtils.optStringOrDefault(json, "warrantyEndDate", "");
        size = json.optLong("size");
        url = JsonUtils.optStringOrNull(json, "url");
        // optDouble without a fallback returns NaN for a missing or non-numeric key. toJson maps
        // NaN back to JSONObject.NULL, because org.json rejects NaN values, and this keeps
        // "absent" distinct from 0.
        longitude = json.optDouble("longitude");
        latitude = json.optDouble("latitude");
        value = json.optDouble("value");
        // type arrives as a name string and is stored as an int; toJson converts it back with
        // userFileTypeName.
        type = EnumTables.parseUserFileType(JsonUtils.optStringOrNull(json, "type"));
        // The JSON key is "isWarranty"; optBoolean gives false when it is absent.
        warranty = json.optBoolean("isWarranty");
        state = EnumTables.parseUserFileState(JsonUtils.optStringOrNull(json, "state"));
        JSONObject objFolder = json.optJSONObject("folder");
        // folder and receipt stay null when their objects are missing or reported empty, and they
        // are written back as JSONObject.NULL.
        folder = JsonUtils.isEmptyObject(objFolder) ? null : new Folder(objFolder);
        JSONObject objReceipt = json.optJSONObject("receipt");
        receipt = JsonUtils.isEmptyObject(objReceipt) ? null : new ReceiptInfo(objReceipt);
        archivingDate = JsonUtils.optStringOrDefault(json, "archivingDate", "");
        archiver = JsonUtils.optStringOrNull(json, "archiver");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("storageItemId", storageItemId);
            json.put("fileName", fileName);
            json.put("createdDate", createdDate);
            json.put("customCreatedDate", customCreatedDate);
            json.put("archivingDate", archivingDate);
            json.put("warrantyEndDate", warrantyEndDate);
            json.put("size", size);
            json.put("type", EnumTables.userFileTypeName(type));
            json.put("url", url == null ? JSONObject.NULL : url);
            json.put("longitude", Double.isNaN(longitude) ? JSONObject.NULL : longitude);
            json.put("latitude", Double.isNaN(latitude) ? JSONObject.NULL : latitude);
            json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);
            json.put("isWarranty", warranty);
            json.put("state", EnumTables.userFileStateName(state));
            json.put("folder", folder == null ? JSONObject.NULL : folder.toJson());
            json.put("receipt", receipt == null ? JSONObject.NULL : receipt.toJson());
            json.put("archiver", archiver == null ? JSONObject.NULL : archiver);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Never returns null: when archivingDate is empty or unparsable, the exception is ignored and
     * the calendar keeps the current time from getInstance.
     */
    public Calendar getArchivingCalendar() {
        Calendar cal = Calendar.getInstance();
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = df.parse(archivingDate);
            cal.setTime(date);
        } catch (Exception ex) {
            // do nothing
        }
        return cal;
    }

    /**
     * Returns null when warrantyEndDate is null, empty or unparsable; otherwise the parsed day
     * with the time moved to 23:59:59.
     */
    public Calendar getWarrantyEndCalendar() {
        if (!TextUtils.isEmpty(warrantyEndDate)) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = df.parse(warrantyEndDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Example: a value with time 10:15:00 becomes 23:59:59 on the same day, so the end
                // day itself counts as covered. Milliseconds are already 0 because the pattern
                // carries none.
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                return cal;
            } catch (Exception ex) {
                // do nothing
            }
        }
        return null;
    }
}
