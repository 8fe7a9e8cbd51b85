/*
 * Copies a Budget by passing its toJson output to the superclass constructor, then adds an isFake
 * flag that toJson writes back under the "isFake" key.
 */
package app.model;

import org.json.JSONObject;

public class ArchivedFolderRow extends Budget {

    private static final long serialVersionUID = 0L;

    public boolean isFake;

    public ArchivedFolderRow(Budget budget, boolean isFake) {
        super(budget.toJson());
        this.isFake = isFake;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("isFake", isFake);
        } catch (Exception ignored) {
        }
        return json;
    }
}
