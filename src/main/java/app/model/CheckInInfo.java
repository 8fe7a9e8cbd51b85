/*
 * Reads check-in status from a nested "facebook" object and writes it back under the same key, so
 * toJson output can be parsed again by the constructor.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonSerializable;

public class CheckInInfo implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public boolean isCheckInPossible;
    public int pointsCollectedInLastHour, maximalDistanceForCheckIn;

    public CheckInInfo(JSONObject json) {
        // Without that object every field stays false or 0; missing keys inside it also default to
        // false or 0.
        JSONObject status = json.optJSONObject("facebook");
        if (status != null) {
            isCheckInPossible = status.optBoolean("isCheckInPossible");
            pointsCollectedInLastHour = status.optInt("pointsCollectedInLastHour");
            maximalDistanceForCheckIn = status.optInt("maximalDistanceForCheckIn");
        } else {
            isCheckInPossible = false;
            pointsCollectedInLastHour = 0;
            maximalDistanceForCheckIn = 0;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject status = new JSONObject();
            status.put("isCheckInPossible", isCheckInPossible);
            status.put("pointsCollectedInLastHour", pointsCollectedInLastHour);
            status.put("maximalDistanceForCheckIn", maximalDistanceForCheckIn);
            // Nested again to match the shape the constructor expects.
            json.put("facebook", status);
        } catch (JSONException e) {
        }
        return json;
    }
}
