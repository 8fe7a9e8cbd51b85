/*
 * Holds a folder's id, value and spent money together with its Folder, built from JSON or by
 * wrapping an existing Folder with zeroed amounts; toJson writes the same keys the JSON
 * constructor reads.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FolderSummary implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public double value;
    public double spentMoney;
    public Folder folder;

    public FolderSummary(JSONObject json) {
        id = json.optLong("id");
        value = json.optDouble("value", 0d);
        spentMoney = json.optDouble("spentMoney", 0);

        // json.optJSONObject("folder") is null when the key is missing or not an object, so an
        // empty object is passed to Folder in that case.
        folder = JsonUtils.isEmptyObject(json.optJSONObject("folder")) ? new Folder(new JSONObject()) : new Folder(json.optJSONObject("folder"));
    }

    /**
     * All amounts start at zero, so toJson on such an instance emits id 0, value 0 and spentMoney
     * 0 next to the folder's own JSON.
     */
    public FolderSummary(Folder folder) {
        this.id = 0;
        this.value = 0d;
        this.spentMoney = 0d;

        this.folder = folder;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // NaN amounts become JSON null because org.json refuses to store NaN.
            json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);
            json.put("spentMoney", Double.isNaN(spentMoney) ? JSONObject.NULL : spentMoney);
            json.put("folder", folder == null ? JSONObject.NULL : folder.toJson());

        } catch (Exception e) {
        }

        return json;
    }
}
