/*
 * Holds a value with a minimum and a maximum amount, read from and written to JSON.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class ValueRange implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	
	public double value;
	public double amountMin;
	public double amountMax;
	
	public ValueRange(JSONObject jValueRange) {
		this.value = jValueRange.optDouble("value", 0d);
		this.amountMin = jValueRange.optDouble("amountMin", 0d);
		// No default is given here, so a missing amountMax reads as NaN. org.json refuses to put
		// NaN, so toJson then leaves that key out.
		this.amountMax = jValueRange.optDouble("amountMax");
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("value", this.value);
			data.put("amountMin", this.amountMin);
			data.put("amountMax", this.amountMax);
		} catch(Exception e) {}
		return data;
	}
	
}
