/*
 * Maps one bill record between JSON and a serializable object. The constructor reads each field
 * with a zero or false default, and toJson writes it back under the same key. The "value" key can
 * hold either a range object or a plain number, and the two fields that read it stay consistent on
 * output.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class BillInfo implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public long billId;
    public double amount;
    public Range value;
    public int points;
    public boolean isValidated;
    public ArrayList<BillTransaction> transactions;

    public BillInfo(JSONObject object) {
        this.billId = object.optLong("billId", 0);

        JSONObject value = object.optJSONObject("value");
        // A non-empty object under "value" becomes a Range. A number leaves value null, and the
        // next line reads it as amount instead; an object there yields the 0 default.
        this.value = JsonUtils.isEmptyObject(value) ? null : new Range(value);
        this.amount = object.optDouble("value", 0);
        this.points = object.optInt("points", 0);
        this.isValidated = object.optBoolean("isValidated");

        JSONArray transactionsArray = object.optJSONArray("transactions");
        ArrayList<BillTransaction> transactions = new ArrayList<>();
        if (transactionsArray != null) {
            for (int i = 0; i < transactionsArray.length(); i++) {
                // Any entry whose BillTransaction construction throws is skipped, so the list can
                // be shorter than the JSON array.
                try {
                    transactions.add(new BillTransaction(transactionsArray.optJSONObject(i)));
                } catch (Exception ex) {

                }
            }
        }
        this.transactions = transactions;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("billId", billId);
            // Writes the range if there is one, otherwise the number, which reproduces whichever
            // form was read.
            json.put("value", value != null ? value.toJson() : amount);
            json.put("points", points);
            json.put("isValidated", isValidated);
            json.put("transactions", transactions == null ? JSONObject.NULL : JsonUtils.toJsonArray(transactions));
        } catch (Exception ex) {

        }
        return json;
    }
}
