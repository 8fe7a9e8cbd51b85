/*
 * Carries two receipt flags between JSON and a serializable object, each false when its key is
 * absent.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class ReceiptInfo implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public boolean isPossibleToEarnPoints;
    public boolean isInQuarantine;

    public ReceiptInfo(JSONObject object) {
        this.isPossibleToEarnPoints = object.optBoolean("isPossibleToEarnPoints");
        this.isInQuarantine = object.optBoolean("isInQuarantine");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The keys match the ones the constructor reads, so toJson output can be passed back
            // in to rebuild an equal object.
            json.put("isPossibleToEarnPoints", isPossibleToEarnPoints);
            json.put("isInQuarantine", isInQuarantine);
        } catch (Exception ex) {

        }
        return json;
    }
}
