/*
 * Builds a dashboard entry from a JSON object and turns it back into JSON under the same keys. The
 * constructor copies the strings and maps the layout, item and property type names to integer
 * codes by a linear search over EnumTables, falling back to fixed codes when no name matches. It
 * also wraps the nested logo, image, video, company and property objects in their model types.
 * toJson reverses each mapping through the same EnumTables name functions, so a code that was read
 * in comes out under its matching name.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class DashboardItem implements JsonSerializable, Serializable {

    public String objectId;
    public String title;
    public String description;
    public String data;
    public int action;
    public Company company;
    public String url;
    public String windowName;
    public ArrayList<DashboardProperty> properties;
    public int layoutType;

    public int placeholderImageRes;
    public int placeholderLogoRes;

    public FileLink video;
    public FileLink image;
    public FileLink logo;
    public int type;

    public DashboardItem(JSONObject data) {
        objectId = JsonUtils.optStringOrNull(data, "objectId");
        title = JsonUtils.optStringOrDefault(data, "title", "");
        description = JsonUtils.optStringOrDefault(data, "description", "");
        // this.data is needed because the constructor parameter is also named data; without it the
        // assignment would target the parameter.
        this.data = JsonUtils.optStringOrNull(data, "data");
        url = JsonUtils.optStringOrNull(data, "url");
        windowName = JsonUtils.optStringOrDefault(data, "windowName", "");

        JSONObject layout = data.optJSONObject("layout");
        // A missing or empty layout object yields an empty name, which then goes through the same
        // search as any other name.
        String layoutTypeStr = JsonUtils.isEmptyObject(layout) ? "" : JsonUtils.optStringOrDefault(layout, "type", "");
        // Code used when no layout name matches, for example for an unknown type string; the loop
        // stops at the first match.
        int defaultLayout = 2;
        for (int i = 0; i < EnumTables.layoutTypeValues().length; i++) {
            if (EnumTables.layoutTypeName(EnumTables.layoutTypeValues()[i]).equals(layoutTypeStr)) {
                defaultLayout = EnumTables.layoutTypeValues()[i];
                break;
            }
        }
        layoutType = defaultLayout;

        String typeStr = data.optString("type");
        // Fallback item code used when the type string matches no name in itemTypeValues.
        int itemType = 4;
        for(int i = 0; i<EnumTables.itemTypeValues().length; i++) {
            if(EnumTables.dashboardItemTypeName(EnumTables.itemTypeValues()[i]).equals(typeStr)) {
                itemType = EnumTables.itemTypeValues()[i];
                break;
            }
        }
        type = itemType;
        // parseImage never returns null, so after construction logo, image and video are always
        // FileLink objects, built from an empty object when the key is absent.
        logo = parseImage(data.optJSONObject("logo"));
        image = parseImage(data.optJSONObject("image"));
        video = parseImage(data.optJSONObject("video"));
        action = EnumTables.parseTapOnNotifyType(JsonUtils.optStringOrDefault(data, "action", ""));
        company = Company.fromJson(data.optJSONObject("company"));

        // This local shadows the field, which is why the list is stored through this.properties
        // below; array entries that are not JSON objects are skipped.
        JSONArray properties = data.optJSONArray("properties");
        ArrayList<DashboardProperty> props = new ArrayList<>();
        if (properties != null) {
            for (int i = 0; i < properties.length(); i++) {
                JSONObject tile = properties.optJSONObject(i);
                if (tile != null) {
                    props.add(new DashboardProperty(tile));
                }
            }
        }
        this.properties = props;

        // The placeholder drawables are the same for every item, whatever the JSON holds.
        placeholderImageRes = R.drawable.placeholder_1;
        placeholderLogoRes = R.drawable.placeholder_logo_1;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception from put ends the block silently, so the returned object may hold only the
        // keys written before the failure.
        try {
            json.put("objectId", objectId);
            json.put("title", title);
            json.put("description", description);
            json.put("data", data == null ? JSONObject.NULL : data);
            json.put("url", url == null ? JSONObject.NULL : url);
            json.put("windowName", windowName);

            JSONObject layout = new JSONObject();
            layout.put("type", EnumTables.layoutTypeName(layoutType));
            json.put("layout", layout);

            json.put("type", EnumTables.dashboardItemTypeName(type));
            json.put("logo", logo == null ? JSONObject.NULL : logo.toJson());
            json.put("image", image == null ? JSONObject.NULL : image.toJson());
            json.put("video", video == null ? JSONObject.NULL : video.toJson());
            json.put("action", EnumTables.tapOnNotifyTypeName(action));
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
            json.put("properties", properties == null ? JSONObject.NULL : JsonUtils.toJsonArray(properties));
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Parses the raw data string as a JSON object and returns null when it is not valid JSON or
     * the parse throws for any other reason, such as data being null.
     */
    public JSONObject getDataJson() {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns objectId as a number, or 0 when it is null or not a valid long; for example "42"
     * gives 42 and "abc" gives 0.
     */
    public long getIdAsLong() {
        try {
            return Long.valueOf(objectId);
        } catch (Exception e) {
            return 0;
        }
    }

    public final FileLink parseImage(JSONObject config) {
        return (JsonUtils.isEmptyObject(config)) ? new FileLink(new JSONObject()) : new FileLink(config);
    }

    public static class DashboardProperty implements Serializable, JsonSerializable {

        private static final long serialVersionUID = 0L;

        public int type;
        public String key;
        public String value;

        public DashboardProperty(JSONObject data) {
            key = JsonUtils.optStringOrDefault(data, "key", "");
            value = JsonUtils.optStringOrDefault(data, "value", "");
            String typeStr = JsonUtils.optStringOrDefault(data, "type", "");
            // Fallback property code used when the type name matches none of the
            // propertyTypeValues names.
            int defaultType = 6;
            for (int i = 0; i < EnumTables.propertyTypeValues().length; i++) {
                if (EnumTables.propertyTypeName(EnumTables.propertyTypeValues()[i]).equals(typeStr)) {
                    defaultType = EnumTables.propertyTypeValues()[i];
                    break;
                }
            }
            type = defaultType;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                json.put("value", value);
                json.put("type", EnumTables.propertyTypeName(type));
            } catch (Exception ignored) {
            }
            return json;
        }
    }
}
