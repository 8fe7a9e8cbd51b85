/*
 * Holds an attached file's url, numeric id and optional image layout, read from JSON and written
 * back, with the layout delegated to ImageLayout.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FileAttachment implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String url;
    public long fileId;
    public ImageLayout options;

    public FileAttachment(JSONObject json) {
        super();
        url = JsonUtils.defaultIfBlank(json.optString("url", ""), "");
        // optLong yields 0 when "fileId" is absent or not numeric.
        fileId = json.optLong("fileId");
        JSONObject objOptions = json.optJSONObject("options");
        // options stays null when the nested object is missing or reported empty, and toJson then
        // writes JSONObject.NULL for it.
        options = JsonUtils.isEmptyObject(objOptions) ? null : new ImageLayout(objOptions);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("fileId", fileId);
            json.put("options", options == null ? JSONObject.NULL : options.toJson());
        } catch (JSONException ex) {
        }
        return json;
    }
}
