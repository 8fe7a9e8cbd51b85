/*
 * Extends FileLink with pixel width and height, read with optInt (0 when absent) and added to the
 * parent's JSON.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageFile extends FileLink {
    public int width;
    public int height;

    public ImageFile(JSONObject json) {
        super(json);
        width = json.optInt("width");
        height = json.optInt("height");
    }

    @Override
    public JSONObject toJson() {
        // Starts from FileLink's JSON so url, id and hash are kept, then adds the size keys.
        JSONObject json = super.toJson();
        try {
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException ex) {
        }
        return json;
    }
}
