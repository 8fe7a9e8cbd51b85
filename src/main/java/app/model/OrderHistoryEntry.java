/*
 * Holds one order-history step. It turns the status name from JSON into a numeric code through
 * EnumTables, and toJson turns it back into a name.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class OrderHistoryEntry implements Serializable, JsonSerializable {

	public long historyId;
	public int status;
	public String createdDate;
	public String comment;

	public OrderHistoryEntry(JSONObject json) {

		historyId = json.optLong("id");
		String status = JsonUtils.optStringOrNull(json, "status");
		int statusCode = 5;
		// Checks each known history status in order and takes the first whose name equals the JSON
		// value. A missing or unknown name keeps 5.
		for (int i = 0; i < EnumTables.getOrderHistoryStatuses().length; i++) {
			if (EnumTables.messageStatusName(EnumTables.getOrderHistoryStatuses()[i]).equals(status)) {
				statusCode = EnumTables.getOrderHistoryStatuses()[i];
				break;
			}
		}
		this.status = statusCode;
		createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
		// comment stays null when absent, and toJson writes it as JSONObject.NULL.
		comment = JsonUtils.optStringOrNull(json, "comment");

	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", historyId);
			json.put("status", EnumTables.messageStatusName(status));
			json.put("createdDate", createdDate);
			json.put("comment", comment == null ? JSONObject.NULL : comment);
		} catch (Exception e) {
		}
		return json;
	}

	public Calendar getCreatedCalendar() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		try {
			// If createdDate doesn't match the pattern, parse throws and the calendar keeps the
			// current time.
			calendar.setTime(format.parse(createdDate));
		} catch (Exception e) {
		}
		return calendar;
	}

}
