/*
 * Describes a server file by url and id, and builds "/File/show/" addresses for it, optionally
 * with a width or a width and height. The constructor keeps any query part of the url as hash, and
 * each show URL appends it unchanged. The show methods return null when there is no id.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FileLink implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String url;
    public String id;
    public String hash;

    public FileLink(JSONObject json) {
        super();
        url = JsonUtils.optStringOrNull(json, "url");
        id = JsonUtils.optStringOrNull(json, "id");
        // Falls back to the "fileId" key when "id" is absent, so either key name fills the id.
        if (id == null) {
            id = JsonUtils.optStringOrNull(json, "fileId");
        }
        if (url != null) {
            // Example: url "a/b?x=1" gives hash "?x=1", question mark included, so it can be
            // appended directly to a built URL.
            int idx = url.indexOf("?");
            if (idx != -1) {
                hash = url.substring(idx);
            }
        }
    }

    public String getShowUrl() {
        boolean hasId = hasId();
        if (!hasId) {
            return null;
        }
        // Example with id "42" and no hash: the host result followed by "/File/show/42".
        String baseUrl = app.net.ApiRequest.host("https://files.example") + "/File/show/" + id;
        return hash != null ? baseUrl + hash : baseUrl;
    }

    public String getShowUrlWithWidth(int width) {
        boolean hasId = hasId();
        // A width of zero or less returns null instead of a URL with that segment.
        if (!hasId || width <= 0) {
            return null;
        }
        String baseUrl = app.net.ApiRequest.host("https://files.example") + "/File/show/" + id + "/" + width;
        return hash != null ? baseUrl + hash : baseUrl;
    }

    public String getShowUrlWithSize(int width, int height) {
        boolean hasId = hasId();
        if (!hasId || width <= 0 || height <= 0) {
            return null;
        }
        String baseUrl = app.net.ApiRequest.host("https://files.example") + "/File/show/" + id + "/" + width + "/" + height;
        return hash != null ? baseUrl + hash : baseUrl;
    }

    /**
     * An empty string counts as no id, the same as null.
     */
    public final boolean hasId() {
        return (id != null && id.length() > 0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // "hash" is written here, but the constructor never reads that key and rebuilds hash
            // from url instead.
            json.put("url", url == null ? JSONObject.NULL : url);
            json.put("id", id == null ? JSONObject.NULL : id);
            json.put("hash", hash == null ? JSONObject.NULL : hash);
        } catch (JSONException ex) {
        }
        return json;
    }
}
