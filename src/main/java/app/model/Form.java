/*
 * Holds a form's texts and its ordered list of FormField entries, reads them from JSON, and writes
 * them back under the same keys. Missing texts become empty strings, and fields is never null
 * after construction.
 */
package app.model;

import static app.json.JsonUtils.optStringOrDefault;
import static app.json.JsonUtils.toJsonArray;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonSerializable;

public class Form implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public Form(JSONObject json) {
        this.id = json.optLong("id");
        this.title = optStringOrDefault(json, "title", "");
        this.description = optStringOrDefault(json, "description", "");
        this.windowTitle = optStringOrDefault(json, "windowTitle", "");
        this.successMessage = optStringOrDefault(json, "successMessage", "");

        JSONArray jsonFields = json.optJSONArray("fields");
        ArrayList<FormField> fields = new ArrayList<FormField>();
        // getJSONObject throws for an entry that is not an object. That entry, or any whose
        // FormField construction fails, is skipped, so fields can be shorter than the array.
        if (jsonFields != null) {
            for (int i = 0; i < jsonFields.length(); i++) {
                try {
                    fields.add(new FormField(jsonFields.getJSONObject(i)));
                }
                catch (Exception ex) {
                    // suppress
                }
            }
        }
        this.fields = fields;
    }

    public long id;
    public String title;
    public String description;
    public String windowTitle;
    public String successMessage;
    public ArrayList<FormField> fields;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);

            // The fields are public and may be null after construction. JSONObject.NULL keeps each
            // key in the output, since putting a plain null would remove it.
            json.put("title", ((this.title == null) ? (JSONObject.NULL) : (this.title)));
            json.put("description", ((this.description == null) ? (JSONObject.NULL) : (this.description)));
            json.put("windowTitle", ((this.windowTitle == null) ? (JSONObject.NULL) : (this.windowTitle)));
            json.put("successMessage", ((this.successMessage == null) ? (JSONObject.NULL) : (this.successMessage)));

            // fields is written as a JSON array under "fields", the key the constructor reads.
            json.put("fields", ((this.fields == null) ? (JSONObject.NULL) : (toJsonArray(this.fields))));
        }
        catch (JSONException ex) {
            // suppress
        }
        return json;
    }
}
