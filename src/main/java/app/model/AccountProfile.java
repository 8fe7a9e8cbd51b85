/*
 * Maps an account's email and avatar URL between JSON and public fields, with the URL nested
 * inside an "avatar" object when read and when written.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class AccountProfile implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String email;
    public String avatarUrl;

    public AccountProfile(JSONObject json) {
        email = json.optString("email", "");
        // Stays empty unless the avatar object is non-empty and its url is not blank, so callers
        // get "" rather than null.
        String avatarUrl = "";
        JSONObject avatarObject = json.optJSONObject("avatar");
        if (!JsonUtils.isEmptyObject(avatarObject)) {
            String url = avatarObject.optString("url");
            avatarUrl = JsonUtils.isBlank(url) ? "" : url;
        }
        this.avatarUrl = avatarUrl;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            // The avatar object is written even when the URL is empty, matching the nested shape
            // the constructor reads.
            JSONObject avatarObject = new JSONObject();
            avatarObject.put("url", avatarUrl);
            json.put("avatar", avatarObject);
        } catch (JSONException e) {
        }

        return json;
    }
}
