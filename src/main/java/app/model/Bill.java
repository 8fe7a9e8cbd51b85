/*
 * Turns one bill's JSON into receipt, company, summary and error fields, and writes them back with
 * toJson. The constructor always builds a receipt, leaves summary null when it is absent, and
 * rebuilds an ApiException from just the message and code of an "exception" object. getError and
 * getSummaryCount read the summary, so both check it for null first.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.net.ApiException;
import app.util.JsonSerializable;

public class Bill implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public ReferenceId receipt;
	public Company company;
	public BillInfo summary;
	public ApiException exception;

	public Bill(JSONObject json) {
		JSONObject receipt = json.optJSONObject("receipt");
		// receipt is never null after construction, because a missing or empty object still yields
		// a ReferenceId.
		this.receipt = JsonUtils.isEmptyObject(receipt) ? new ReferenceId(new JSONObject()) : new ReferenceId(receipt);
		company = Company.fromJson(json.optJSONObject("company"));
		JSONObject summary = json.optJSONObject("summary");
		this.summary = JsonUtils.isEmptyObject(summary) ? null : new BillInfo(summary);
		JSONObject exception = json.optJSONObject("exception");
		ApiException e = null;
		if (exception != null) {
			String message = JsonUtils.optStringOrNull(exception, "message");
			// A missing code reads as 0.
			int code = exception.optInt("code");
			e = new ApiException(message, code, "", "",null);
		}
		this.exception = e;
	}

	/**
	 * An explicit exception takes priority. Otherwise the first transaction with isValidated false
	 * supplies its exception, so [valid, invalid e1, invalid e2] gives e1.
	 */
	public ApiException getError() {
		if (exception != null) {
			return exception;
		} else if (summary != null) {
			for (int i = 0; i < summary.transactions.size(); i++) {
				BillTransaction transaction = summary.transactions.get(i);
				if (!transaction.isValidated) {
					return transaction.exception;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public int getSummaryCount() {
		return summary != null ? summary.points : 0;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("receipt", receipt == null ? JSONObject.NULL : receipt.toJson());
			json.put("company", company == null ? JSONObject.NULL : company.toJson());
			json.put("summary", summary == null ? JSONObject.NULL : summary.toJson());
			json.put("exception", exception == null ? JSONObject.NULL : exception.toJson());
		} catch (Exception e) {
		}
		return json;
	}
	
}
