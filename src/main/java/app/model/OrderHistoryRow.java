/*
 * Copies an OrderHistoryEntry by passing its toJson output to the superclass constructor, and adds
 * an isFake flag written by toJson.
 */
package app.model;

import org.json.JSONObject;

public class OrderHistoryRow extends OrderHistoryEntry {

	private static final long serialVersionUID = 0L;

	public boolean isFake;

	public OrderHistoryRow(OrderHistoryEntry he, boolean isFake) {
		super(he.toJson());
		this.isFake = isFake;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("isFake", isFake);
		} catch (Exception e) {
		}
		return json;
	}

}
