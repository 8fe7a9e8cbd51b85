/*
 * Parses an order with its company, delivery address, prize and status history, and writes it back
 * with toJson. The constructor replaces missing or empty sub-objects with ones built from an empty
 * JSONObject, so company, deliveryAddress and prize are non-null after parsing, and history is
 * always a list.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Order implements Serializable, JsonSerializable {

	public long orderId;
	public Company company;
	public Contact deliveryAddress;
	public Prize prize;
	public ArrayList<OrderHistoryEntry> history;

	public Order(JSONObject json) {

		orderId = json.optLong("id");
		JSONObject company = json.optJSONObject("company");
		this.company = JsonUtils.isEmptyObject(company) ? new Company(new JSONObject()) : new Company(company);
		JSONObject deliveryAddress = json.optJSONObject("deliveryAddress");
		this.deliveryAddress = JsonUtils.isEmptyObject(deliveryAddress) ? new Contact(new JSONObject()) : new Contact(deliveryAddress);
		JSONObject prize = json.optJSONObject("prize");
		this.prize = JsonUtils.isEmptyObject(prize) ? new Prize(new JSONObject()) : new Prize(prize);
		JSONArray history = json.optJSONArray("history");
		this.history = new ArrayList<OrderHistoryEntry>();
		// Entries are kept in array order, which getFirstHistory relies on.
		if (!JsonUtils.isEmptyArray(history)) {
			for (int i = 0; i < history.length(); i++) {
				this.history.add(new OrderHistoryEntry(history.optJSONObject(i)));
			}
		}

	}

	/**
	 * Returns null for blank text, malformed JSON or an empty object, so callers must check before
	 * use.
	 */
	public static Order parse(String value) {
		if (JsonUtils.isBlank(value)) return null;
		try {
			JSONObject data = new JSONObject(value);
			return JsonUtils.isEmptyObject(data) ? null : new Order(data);
		} catch (JSONException e) {
			return null;
		}
	}

	public OrderHistoryEntry getFirstHistory() {
		// Null when the history array was missing or empty.
		return history.isEmpty() ? null : history.get(0);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", orderId);
			json.put("company", company == null ? JSONObject.NULL : company.toJson());
			json.put("deliveryAddress", deliveryAddress == null ? JSONObject.NULL : deliveryAddress.toJson());
			json.put("prize", prize == null ? JSONObject.NULL : prize.toJson());
			// Any exception inside the try stops the remaining puts, and the partly filled object
			// is still returned.
			json.put("history", history == null ? JSONObject.NULL : JsonUtils.toJsonArray(history));
		} catch (Exception e) {
		}
		return json;
	}

}
