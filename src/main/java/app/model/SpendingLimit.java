/*
 * Stores a spending limit's value, start and stop dates, disposability and comment from JSON, with
 * string fields defaulting to empty text, and writes them back in toJson. The two calendar getters
 * parse the stored dates with the same pattern.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class SpendingLimit implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public double value;
	public String startDate;
	public String stopDate;
	public boolean isDisposable;
	public String comment;

	public SpendingLimit(JSONObject json) {

		value = json.optDouble("value", 0);
		startDate = JsonUtils.optStringOrDefault(json, "startDate", "");
		stopDate = JsonUtils.optStringOrDefault(json, "stopDate", "");
		isDisposable = json.optBoolean("isDisposable");
		comment = JsonUtils.optStringOrDefault(json, "comment", "");

	}

	/**
	 * A missing or malformed date yields null rather than the current time, so callers must check
	 * for null.
	 */
	public Calendar getStartCalendar() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = format.parse(startDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Applies the same parsing as getStartCalendar to stopDate, and also returns null on failure.
	 */
	public Calendar getStopCalendar() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = format.parse(stopDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
			json.put("startDate", startDate);
			json.put("stopDate", stopDate);
			json.put("isDisposable", isDisposable);
			json.put("comment", comment);
		} catch (Exception e) {
		}
		return json;
	}

}
