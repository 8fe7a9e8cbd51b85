/*
 * Describes one stored file parsed from JSON, including dates, location, value, warranty,
 * processing state, folder, receipt and owner, and toJson writes it back under the same keys.
 * State and type arrive as names and are held as ints through EnumTables lookups, which toJson
 * reverses. Dates stay as text, and the calendar getters parse them on demand in the "yyyy-MM-dd
 * HH:mm:ss" pattern; isWarrantyExpired builds on getWarrantyEndCalendar. isShared is never read
 * from or written to JSON.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class StorageFile implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 1;

    public long itemId;
    public long storageId;
    public String fileName;
    public String uploadedDate;
    public String createdDate;
    public String customCreatedDate;
    public String warrantyEndDate;
    public long size;
    public String url;
    public double longitude;
    public double latitude;
    public double value;
    public boolean isWarranty;
    public boolean isArchived;
    public int state;
    public int type;
    public Folder folder;
    public ReceiptInfo receipt;
    public String ownerName;
    public boolean isLinkFile;
    public boolean isShared;

    public StorageFile(JSONObject object) {
        this.itemId = object.optLong("id");
        this.storageId = object.optLong("storageItemId");
        // Dates and file name default to empty text, while url defaults to null. The date getters,
        // hasNoPreview and getWarrantyEndCalendar's emptiness check all depend on these defaults.
        this.fileName = JsonUtils.optStringOrDefault(object, "fileName", "");
        this.uploadedDate = JsonUtils.optStringOrDefault(object, "uploadedDate", "");
        this.createdDate = JsonUtils.optStringOrDefault(object, "createdDate", "");
        this.customCreatedDate = JsonUtils.optStringOrDefault(object, "customCreatedDate", "");
        this.warrantyEndDate = JsonUtils.optStringOrDefault(object, "warrantyEndDate", "");
        this.size = object.optLong("size");
        this.url = JsonUtils.optStringOrNull(object, "url");
        // With no default given, missing coordinates and value become NaN, which toJson turns back
        // into JSON null.
        this.longitude = object.optDouble("longitude");
        this.latitude = object.optDouble("latitude");
        this.value = object.optDouble("value");
        this.isWarranty = object.optBoolean("isWarranty");
        this.isArchived = object.optBoolean("isArchived");
        this.state = EnumTables.parseUserFileState(JsonUtils.optStringOrNull(object, "state"));
        this.type = EnumTables.parseUserFileType(JsonUtils.optStringOrNull(object, "type"));
        JSONObject folder = object.optJSONObject("folder");
        this.folder = JsonUtils.isEmptyObject(folder) ? null : new Folder(folder);
        JSONObject receipt = object.optJSONObject("receipt");
        this.receipt = JsonUtils.isEmptyObject(receipt) ? null : new ReceiptInfo(receipt);
        JSONObject owner = object.optJSONObject("owner");
        // Only the owner's name is kept, and an owner object that isEmptyObject reports as empty
        // gives an empty name, which hasNoOwner reports.
        this.ownerName = JsonUtils.isEmptyObject(owner) ? "" : JsonUtils.optStringOrDefault(owner, "name", "");
        this.isLinkFile = object.optBoolean("isLinkFile");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", itemId);
            json.put("storageItemId", storageId);
            json.put("fileName", fileName);
            json.put("uploadedDate", uploadedDate);
            json.put("createdDate", createdDate);
            json.put("customCreatedDate", customCreatedDate);
            json.put("warrantyEndDate", warrantyEndDate);
            json.put("size", size);
            json.put("url", url == null ? JSONObject.NULL : url);
            // org.json's put rejects NaN, and the catch would then drop every later key, so NaN is
            // written as JSON null instead.
            json.put("longitude", Double.isNaN(longitude) ? JSONObject.NULL : longitude);
            json.put("latitude", Double.isNaN(latitude) ? JSONObject.NULL : latitude);
            json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);
            json.put("isWarranty", isWarranty);
            json.put("isArchived", isArchived);
            json.put("state", EnumTables.userFileStateName(state));
            json.put("type", EnumTables.userFileTypeName(type));
            json.put("folder", folder == null ? JSONObject.NULL : folder.toJson());
            json.put("receipt", receipt == null ? JSONObject.NULL : receipt.toJson());
            // Rebuilds the owner as an object holding only the name, or JSON null when the name is
            // empty.
            json.put("owner", TextUtils.isEmpty(ownerName) ? JSONObject.NULL : new JSONObject().put("name", ownerName));
            json.put("isLinkFile", isLinkFile);
        } catch (Exception ex) {

        }
        return json;
    }

    /**
     * Prefers customCreatedDate when it is non-empty. If the chosen text is empty or does not
     * match the pattern, the calendar keeps the current time instead of failing.
     */
    public Calendar getCreatedCalendar(){
        Calendar calendarCreated = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String date = customCreatedDate != null && !customCreatedDate.isEmpty() ? customCreatedDate : createdDate;
            calendarCreated.setTime(dateFormat.parse(date));
        }
        catch (Exception ex)
        {

        }
        return calendarCreated;
    }

    /**
     * Returns null when no end date is set or it cannot be parsed.
     */
    public Calendar getWarrantyEndCalendar(){
        Calendar calendarWarrantyEnd = null;
        if(!TextUtils.isEmpty(warrantyEndDate))
        {
            try {
                calendarWarrantyEnd = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                calendarWarrantyEnd.setTime(dateFormat.parse(warrantyEndDate));
                // Moves the time to 23:59:59 so the warranty counts as valid for the whole of its
                // final day; at 18:00 on that day it has not yet expired.
                calendarWarrantyEnd.set(Calendar.HOUR_OF_DAY, 23);
                calendarWarrantyEnd.set(Calendar.MINUTE, 59);
                calendarWarrantyEnd.set(Calendar.SECOND, 59);
            }
            catch (Exception ex)
            {
                calendarWarrantyEnd = null;
            }
        }
        return calendarWarrantyEnd;
    }

    /**
     * Returns false when there is no usable end date, so a file without a warranty date never
     * shows as expired.
     */
    public boolean isWarrantyExpired(){
        Calendar endWarranty = getWarrantyEndCalendar();
        return endWarranty != null && Calendar.getInstance().after(endWarranty);
    }

    /**
     * As in getCreatedCalendar, an empty or unparsable uploadedDate leaves the current time.
     */
    public Calendar getUploadedCalendar(){
        Calendar calendarCreated = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            calendarCreated.setTime(dateFormat.parse(uploadedDate));
        }
        catch (Exception ex)
        {

        }
        return calendarCreated;
    }

    public boolean hasNoPreview(){
        // True for type code 1 or when there is no url to show.
        return type == 1 || TextUtils.isEmpty(url);
    }

    public boolean hasNoOwner(){
        return TextUtils.isEmpty(ownerName);
    }

    /**
     * True while the server is still processing the file (state PROCESSING).
     */
    public boolean isBusy(){
        return state == 1;
    }
}
