/*
 * Copies a ReceiptActivity by passing its toJson output to the superclass constructor, and adds an
 * isFake flag written by toJson.
 */
package app.model;

import org.json.JSONObject;

public class ReceiptActivityRow extends ReceiptActivity {

	private static final long serialVersionUID = 0L;

	public boolean isFake;

	public ReceiptActivityRow(ReceiptActivity ra, boolean isFake) {
		super(ra.toJson());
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
