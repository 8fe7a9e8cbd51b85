/*
 * Copies a StorageItem by passing its toJson output to the superclass constructor, then adds an
 * isFake flag that toJson writes back under the "isFake" key.
 */
package app.model;

import org.json.JSONObject;

public class ArchivedExpenseRow extends StorageItem {
    private static final long serialVersionUID = 0L;

    public boolean isFake;

    public ArchivedExpenseRow(StorageItem file, boolean isFake) {
        super(file.toJson());
        this.isFake = isFake;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("isFake", isFake);
        } catch (Exception e) {
        }
        return json;
    }
}
