/*
 * Maps a contact record between a JSONObject and public fields. The constructor reads each key,
 * giving most text fields an empty-string default and the comment none, and toJson writes the same
 * keys back. The nested shop is handled by Place in both directions.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Contact implements Serializable, JsonSerializable {
    public String comment;
    public String createdDate;
    public String fullName;
    public String address;
    public String postalCode;
    public String email;
    public String telephone;
    public Place shop;

    public Contact(JSONObject json) {
        super();
        comment = JsonUtils.optStringOrNull(json, "comment");
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        fullName = JsonUtils.optStringOrDefault(json, "fullName", "");
        address = JsonUtils.optStringOrDefault(json, "address", "");
        postalCode = JsonUtils.optStringOrDefault(json, "postalCode", "");
        email = JsonUtils.optStringOrDefault(json, "email", "");
        telephone = JsonUtils.optStringOrDefault(json, "telephone", "");
        // optJSONObject returns null when "shop" is missing or is not an object, so Place.fromJson
        // can receive null here.
        shop = Place.fromJson(json.optJSONObject("shop"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception thrown by put is swallowed, so the caller gets an object holding only the
        // keys added before the failure.
        try {
            json.put("createdDate", createdDate);
            json.put("fullName", fullName);
            // Nullable fields are written as JSONObject.NULL so the key stays present; org.json's
            // put with a plain null removes the key instead.
            json.put("address", address == null ? JSONObject.NULL : address);
            json.put("postalCode", postalCode == null ? JSONObject.NULL : postalCode);
            json.put("email", email);
            json.put("telephone", telephone);
            json.put("comment", comment == null ? JSONObject.NULL : comment);
            json.put("shop", shop == null ? JSONObject.NULL : shop.toJson());
        } catch (Exception e) {

        }
        return json;
    }
}
