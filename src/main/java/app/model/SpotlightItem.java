/*
 * Reads a notification from JSON, filling missing text with defaults and always creating logo and
 * image objects. The action name becomes an int through EnumTables, and toJson turns it back into
 * a name the same way. Helpers expose data as a parsed JSON object and objectId as a long, each
 * returning a fallback when parsing fails.
 */
package app.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * A notification read from JSON. typeCode and the placeholder resource ids are derived here and
 * are not written by toJson.
 */
public class SpotlightItem implements JsonSerializable, Serializable{

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", objectId);
            json.put("title", title);
            json.put("description", description);
            // createdDate defaults to "", so JSONObject.NULL is written only if the field is set
            // to null after construction.
            json.put("createdDate", createdDate == null ? JSONObject.NULL : createdDate);
            json.put("data", data == null ? JSONObject.NULL : data);
            json.put("url", url == null ? JSONObject.NULL : url);
            json.put("windowName", windowName == null ? JSONObject.NULL : windowName);
            json.put("type", type == null ? JSONObject.NULL : type);
            json.put("logo", logo == null ? JSONObject.NULL : logo.toJson());
            json.put("image", image == null ? JSONObject.NULL : image.toJson());
            json.put("count", count);
            json.put("action", EnumTables.tapOnNotifyTypeName(action));
        } catch (Exception e) {
        }
        return json;
    }

    public SpotlightItem(JSONObject json) {
        objectId = JsonUtils.optStringOrNull(json, "objectId");
        title = JsonUtils.optStringOrDefault(json, "title", "");
        description = JsonUtils.optStringOrDefault(json, "description", "");
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        // An absent type becomes "UNKNOWN" before it is mapped to typeCode below, so the mapping
        // always receives a string.
        type = JsonUtils.optStringOrDefault(json, "type", "UNKNOWN");
        data = JsonUtils.optStringOrNull(json, "data");
        url = JsonUtils.optStringOrNull(json, "url");
        windowName = JsonUtils.optStringOrDefault(json, "windowName", "");
        logo = parseImage(json.optJSONObject("logo"));
        image = parseImage(json.optJSONObject("image"));
        count = json.optInt("count");

        action = EnumTables.parseTapOnNotifyType(JsonUtils.optStringOrDefault(json, "action", ""));

        typeCode = EnumTables.parseSpotlightItemType(type);

        placeholderImage = R.drawable.placeholder_1;
        placeholderLogo = R.drawable.placeholder_logo_1;
    }

    /**
     * Capitalizes the first character, lower-cases the rest and turns underscores into spaces, so
     * "FOOD_AND_DRINK" gives "Food and drink". For null or "" the substring call throws, and the
     * input is returned unchanged.
     */
    public static String formatName(String name) {
        try {
            return (name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1).toLowerCase(Locale.getDefault())).replace("_", " ");
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returns null when data is null or is not a JSON object, so callers must check for null.
     */
    public JSONObject getDataJson() {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses objectId as a decimal long, so "42" gives 42, while null or "abc" gives 0.
     */
    public long getObjectIdLong() {
        try {
            return Long.valueOf(objectId);
        } catch (Exception e) {
        }
        return 0;
    }

    public String objectId;
    public String title;
    public String description;
    public String createdDate;
    public String type;
    public String data;
    public String url;
    public String windowName;
    public FileLink logo;
    public FileLink image;
    public int count;
    public int action;

    public int typeCode;

    public int placeholderImage;
    public int placeholderLogo;

    /**
     * An absent or empty object becomes a FileLink built from empty JSON rather than null, which
     * keeps logo and image non-null after construction.
     */
    public final FileLink parseImage(JSONObject json) {
        return JsonUtils.isEmptyObject(json) ? new FileLink(new JSONObject()) : new FileLink(json);
    }

}
