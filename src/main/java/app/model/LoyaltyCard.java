/*
 * Holds one card record: two ids, a fingerprint, an int type, a code, an optional Company and a
 * cover Link. parse turns a raw string into a card through fromJsonObject and returns null for
 * blank text, malformed JSON or an empty object instead of throwing. The constructor maps the type
 * name to an int, and toJson maps it back with the same EnumTables.sourceTypeName table.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class LoyaltyCard implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public long fileId;

    public String fingerprint;
    public int type;

    public LoyaltyCardCode code;
    public Company company;
    public Link cover;

    public LoyaltyCard(JSONObject json) {
        id = json.optLong("id");
        fileId = json.optLong("fileId");

        fingerprint = JsonUtils.optStringOrDefault(json, "fingerprint", "");
        String typeName = JsonUtils.optStringOrNull(json, "type");
        // type starts at 3 and is replaced by the first loyaltyCardTypeValues entry whose
        // sourceTypeName equals the JSON name. A missing name reaches equals as null and never
        // matches, so it keeps 3, as does an unknown name.
        type = 3;
        for(int i = 0; i < EnumTables.loyaltyCardTypeValues().length; ++i) {
            if(EnumTables.sourceTypeName(EnumTables.loyaltyCardTypeValues()[i]).equals(typeName)) {
                type = EnumTables.loyaltyCardTypeValues()[i];
                break;
            }
        }

        JSONObject codeJson = json.optJSONObject("code");
        // After construction code and cover are never null, because an absent or empty object
        // becomes an instance built from an empty JSONObject. company comes from Company.fromJson,
        // and getCompanyName checks it for null.
        code = JsonUtils.isEmptyObject(codeJson) ? new LoyaltyCardCode(new JSONObject()) : new LoyaltyCardCode(codeJson);
        company = Company.fromJson(json.optJSONObject("company"));

        JSONObject coverJson = json.optJSONObject("cover");
        cover = JsonUtils.isEmptyObject(coverJson) ? new Link(new JSONObject()) : new Link(coverJson);
    }

    /**
     * Passes typeId unchanged to the code image's getShowUrlWithWidth. It relies on code having
     * been set by the constructor.
     */
    public String formatCode(int typeId) {
        return code.image.getShowUrlWithWidth(typeId);
    }

    public String getCompanyName() {
        return company == null ? "" : company.name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("fileId", fileId);
            json.put("fingerprint", fingerprint);
            json.put("type", EnumTables.sourceTypeName(type));
            json.put("code", code == null ? JSONObject.NULL : code.toJson());
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
            json.put("cover", cover == null ? JSONObject.NULL : cover.toJson());
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }

    public static LoyaltyCard parse(String raw) {
        // Blank input returns null before any JSON parsing is attempted.
        if(JsonUtils.isBlank(raw))
            return null;

        try {
            return fromJsonObject(new JSONObject(raw));

        }
        catch(JSONException ex) {
            // Malformed JSON gives null rather than an exception, so callers must check the
            // result.
            return null;
        }
    }

    public static LoyaltyCard fromJsonObject(JSONObject json) {
        // Returns null whenever JsonUtils.isEmptyObject reports the object as empty, so it never
        // builds a card from an empty object.
        if(JsonUtils.isEmptyObject(json))
            return null;

        return new LoyaltyCard(json);
    }
}
