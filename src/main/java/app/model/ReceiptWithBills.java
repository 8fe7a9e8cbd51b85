/*
 * Groups a receipt reference with the bills parsed for it. Entries that fail to parse are dropped
 * without notice, so bills may hold fewer items than the JSON array. receipt is never null after
 * construction.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ReceiptWithBills implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public ReferenceId receipt;
	public ArrayList<Bill> bills;

	public ReceiptWithBills(JSONObject json) {
		JSONObject receipt = json.optJSONObject("receipt");
		this.receipt = JsonUtils.isEmptyObject(receipt) ? new ReferenceId(new JSONObject()) : new ReferenceId(receipt);
		JSONArray bills = json.optJSONArray("bills");
		this.bills = new ArrayList<>();
		if (!JsonUtils.isEmptyArray(bills)) {
			for (int i = 0; i < bills.length(); i++) {
				try {
					// getJSONObject throws for an entry that is not an object; the empty catch
					// then skips that entry.
					this.bills.add(new Bill(bills.getJSONObject(i)));
				} catch (Exception e) {
				}
			}
		}
	}

	public long getReceiptId() {
		return receipt != null ? receipt.referenceId : 0;
	}

	/**
	 * Returns null for an empty object instead of a receipt with no bills.
	 */
	public static ReceiptWithBills parse(JSONObject data) {
		return JsonUtils.isEmptyObject(data) ? null : new ReceiptWithBills(data);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("receipt", receipt == null ? JSONObject.NULL : receipt.toJson());
			json.put("bills", bills == null ? JSONObject.NULL : JsonUtils.toJsonArray(bills));
		} catch (Exception e) {
		}
		return json;
	}

}
