/*
 * Holds an image URL with its stored width and height, and can produce a sized variant of the URL
 * by adding a width query parameter.
 */
package app.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Image implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public String url;
    public int width, height;

    public Image(JSONObject json) {
        url = JsonUtils.optStringOrNull(json, "url");
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public String buildUrlWithWidth(int parentWidth) {
        // A non-positive width or a missing url gives null.
        if (parentWidth <= 0 || TextUtils.isEmpty(this.url)) {
            return null;
        }

        try {
            // For parentWidth 320 the URL gains width=320 after any parameters it already has; if
            // building fails, the unchanged url is returned.
            return Uri.parse(this.url).buildUpon().appendQueryParameter("width", String.valueOf(parentWidth)).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return this.url;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", this.url == null ? JSONObject.NULL : this.url);
            json.put("width", this.width);
            json.put("height", this.height);
        } catch (JSONException e) {
        }
        return json;
    }
}
