/*
 * Holds four loyalty-program settings as doubles. The constructor reads them from a JSON object
 * and toJson writes them back under the same keys. The class is also Java-serializable.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

/**
 * Uses upper-case keys both when reading and in toJson, so output reads back unchanged. Missing
 * keys read as 0.
 */
public class LoyaltyProgramOptions implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public LoyaltyProgramOptions(JSONObject json) {
        // optDouble also falls back to 0 when a value is neither a number nor a numeric string, so
        // malformed input is not reported.
        this.pointsForBasicMonetaryUnit = json.optDouble("POINTS_FOR_BASIC_MONETARY_UNIT", 0);
        this.checkInPointsAmount = json.optDouble("CHECK_IN_POINTS_AMOUNT", 0);
        this.userJoinPointsAmount = json.optDouble("USER_JOIN_POINTS_AMOUNT", 0);
        this.minimalTransactionValue = json.optDouble("MINIMAL_TRANSACTION_VALUE", 0);
    }

    public double pointsForBasicMonetaryUnit;
    public double checkInPointsAmount;
    public double userJoinPointsAmount;
    public double minimalTransactionValue;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json rejects NaN and infinite doubles. If a public field holds one, the put
            // throws and the catch returns the keys put before it.
            json.put("POINTS_FOR_BASIC_MONETARY_UNIT", this.pointsForBasicMonetaryUnit);
            json.put("CHECK_IN_POINTS_AMOUNT", this.checkInPointsAmount);
            json.put("USER_JOIN_POINTS_AMOUNT", this.userJoinPointsAmount);
            json.put("MINIMAL_TRANSACTION_VALUE", this.minimalTransactionValue);
        }
        catch (Exception ex) {
            // suppress
        }
        return json;
    }
}
