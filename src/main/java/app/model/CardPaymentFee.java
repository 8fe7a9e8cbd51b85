/*
 * Holds a card-payment fee setting, an enabled flag and an integer percentage, read from JSON with
 * the org.json defaults of false and 0 for missing keys and written back under the same two keys
 * by toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class CardPaymentFee implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;
	
	public boolean enabled;
	public int cardPaymentExtraPercent;
	
	public CardPaymentFee(JSONObject data) {
		enabled = data.optBoolean("isEnabled");
		cardPaymentExtraPercent = data.optInt("additionalPercentageProfitForCardPayment");
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("isEnabled", enabled);
            json.put("additionalPercentageProfitForCardPayment", cardPaymentExtraPercent);
		} catch(Exception ignored) { }
		return json;
	}
}
