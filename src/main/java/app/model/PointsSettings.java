/*
 * Holds the points amounts for six user actions, read from and written to the same upper-case JSON
 * keys. fromJson returns null rather than an object when JsonUtils.isEmptyObject reports the input
 * empty, so its callers must check for null. Calling the constructor directly always gives an
 * object, with zeros for missing keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class PointsSettings implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public int completedSelfInformationPointsAmount;
    public int checkInPointsAmount;
    public int userInvitationPointsAmount;
    public int userAcceptInvitationPointsAmount;
    public int purchasePointsAmount;
    public int pollAnswerPointsAmount;

    public PointsSettings(JSONObject json) {
        super();
        // optInt gives 0 for a missing or non-numeric key, so an absent amount cannot be told
        // apart from a configured zero.
        completedSelfInformationPointsAmount = json.optInt("COMPLETED_SELF_INFORMATION_POINTS_AMOUNT");
        checkInPointsAmount = json.optInt("CHECK_IN_POINTS_AMOUNT");
        userInvitationPointsAmount = json.optInt("USER_INVITATION_POINTS_AMOUNT");
        userAcceptInvitationPointsAmount = json.optInt("USER_ACCEPT_INVITATION_POINTS_AMOUNT");
        purchasePointsAmount = json.optInt("PURCHASE_POINTS_AMOUNT");
        pollAnswerPointsAmount = json.optInt("POLL_ANSWER_POINTS_AMOUNT");
    }

    /**
     * Returns null for empty input; otherwise delegates to the constructor.
     */
    public static PointsSettings fromJson(JSONObject json) {
        if (JsonUtils.isEmptyObject(json)) {
            return null;
        }
        return new PointsSettings(json);
    }

    @Override
    public JSONObject toJson() {
        // Any exception is caught and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("COMPLETED_SELF_INFORMATION_POINTS_AMOUNT", completedSelfInformationPointsAmount);
            json.put("CHECK_IN_POINTS_AMOUNT", checkInPointsAmount);
            json.put("USER_INVITATION_POINTS_AMOUNT", userInvitationPointsAmount);
            json.put("USER_ACCEPT_INVITATION_POINTS_AMOUNT", userAcceptInvitationPointsAmount);
            json.put("PURCHASE_POINTS_AMOUNT", purchasePointsAmount);
            json.put("POLL_ANSWER_POINTS_AMOUNT", pollAnswerPointsAmount);
        } catch (Exception e) {
        }
        return json;
    }
}
