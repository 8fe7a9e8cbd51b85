package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class CalendarDay implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;
	
	public int day;
	public int dayOfWeek;
	public int month;
	public int dayIndex;
	public double amount;

	/**
	 * Unlike the JSON constructor, dayIndex here is the day itself rather than day minus one.
	 */
	public CalendarDay(int dayOfMonth) {
		day = dayOfMonth;
		dayOfWeek = 0;
		month = 0;
		dayIndex = dayOfMonth;
		amount = 0;
	}

	public CalendarDay(JSONObject data) {
		day = data.optInt("day");
		dayOfWeek = data.optInt("dayOfWeek");
		month = data.optInt("month");
		amount = data.optDouble("value", 0d);

		// dayIndex is zero-based, taken from day if positive, else dayOfWeek if positive, else
		// month. For example, day 0 and dayOfWeek 3 give 2; all three zero give -1.
		int di = day;
		if(di<=0) {
			if(dayOfWeek>0) {
				di = dayOfWeek;
			}
			else {
				di = month;
			}
		}
		dayIndex = di - 1;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("day", day);
			json.put("dayOfWeek", dayOfWeek);
			json.put("month", month);
			json.put("value", amount);
		} catch(Exception ignored) { }
		return json;
	}
}
