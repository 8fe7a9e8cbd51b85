package app.model;

import org.json.JSONObject;

public class TransactionRow extends Transaction {

	private static final long serialVersionUID = 0L;

	public boolean isFake;

	/**
	 * Builds the parent state from transaction's JSON form; isFake is added on output.
	 */
	public TransactionRow(Transaction transaction, boolean isFake) {
		super(transaction.toJson());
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
