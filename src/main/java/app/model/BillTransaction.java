/*
 * A single operation of a bill, read from and written back to JSON. The "value" key holds either a
 * Range object or a plain number. The constructor keeps whichever form it finds, and toJson writes
 * back the same form.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.net.ApiException;
import app.util.JsonSerializable;

public class BillTransaction implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public OperationType type;
    public long id;
    public double amount;
    public Range value;
    public boolean isValidated;
    public ApiException exception;

    public BillTransaction(JSONObject object) {
        this.type = OperationType.fromCode(JsonUtils.optStringOrNull(object, "type"));
        this.id = object.optLong("id", -1);
        JSONObject value = object.optJSONObject("value");
        // The same "value" key is read twice: an object becomes the Range, and optDouble gives
        // amount, falling back to 0 when the value is not a number.
        this.value = JsonUtils.isEmptyObject(value) ? null : new Range(value);
        this.amount = object.optDouble("value", 0);
        this.isValidated = object.optBoolean("isValidated");


        JSONObject exception = object.optJSONObject("exception");
        // Only the message and code of a stored error are restored; the other ApiException
        // arguments are filled with empty strings and null.
        this.exception = exception == null ? null
                : new ApiException(
                JsonUtils.optStringOrNull(exception, "message"),
                exception.optInt("code"),
                "",
                "",
                null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.code);
            json.put("id", id);
            // The Range wins when present; otherwise the plain amount is written, so {"value":
            // 12.5} round-trips as 12.5.
            json.put("value", value == null ? amount : value.toJson());
            json.put("isValidated", isValidated);
            json.put("exception", exception == null ? JSONObject.NULL : exception.toJson());
        } catch (Exception ex) {

        }
        return json;
    }
}
