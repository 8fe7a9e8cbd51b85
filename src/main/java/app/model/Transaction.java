/*
 * Describes a transaction with its id, operation type, creation time, comment, points, value, shop
 * and involved user, read from and written to JSON. The type travels as its code string, and on
 * output the involved user is reduced to its identifier alone.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Transakcja
 *
 */
public class Transaction implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * ID transakcji
	 */
	public long id;
	
	/**
	 * Typ transakcji
	 */
	public OperationType type;
	
	/**
	 * Data utworzenia
	 */
	public String createdDate;
	
	/**
	 * Komentarz
	 */
	public String comment;
	
	/**
	 * Liczba punktów
	 */
	public double points;
	
	/**
	 * Wartość transakcji
	 */
	public double value;
	
	/**
	 * Sklep
	 */
	public Place shop;
	
	/**
	 * Użytkownik, którego operacja dotyczy
	 */
	public Identifier involvedUser;
	
	public Transaction(JSONObject jTransaction) {
		this.id = jTransaction.optLong("id");
		// The type comes from OperationType.fromCode, with an empty string when missing, and
		// toJson writes its code back.
		this.type = OperationType.fromCode(jTransaction.optString("type", ""));
		this.createdDate = jTransaction.optString("createdDate", "");
		this.comment = JsonUtils.optStringOrDefault(jTransaction, "comment", "");
		this.points = jTransaction.optDouble("points", 0d);
		this.value = jTransaction.optDouble("value", 0d);
		this.shop = Place.fromJson(jTransaction.optJSONObject("shop"));
		
		JSONObject jInvolvedUser = jTransaction.optJSONObject("involvedUser");
		// A missing or empty involvedUser object leaves the field null, which toJson writes as
		// JSON null.
		this.involvedUser = JsonUtils.isEmptyObject(jInvolvedUser) ? null : new Identifier(jInvolvedUser);
	}
	
	/**
	 * Zwraca datę utworzenia transakcji
	 */
	public Calendar getCreatedCalendar() {
		// Expects yyyy-MM-dd HH:mm:ss; an empty or malformed createdDate leaves the calendar at
		// the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Calendar c = Calendar.getInstance();
		try {
			Date date = sdf.parse(this.createdDate);
			c.setTime(date);
		} catch(Exception e) {}
		
		return c;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", this.id);
			data.put("type", this.type.code);
			data.put("createdDate", this.createdDate);
			data.put("comment", this.comment);
			data.put("points", this.points);
			data.put("value", this.value);
			data.put("shop", (this.shop == null ? JSONObject.NULL : this.shop.toJson()));
			
			Object involvedUser = JSONObject.NULL;
			if(this.involvedUser != null) {
				JSONObject jInvolvedUser = new JSONObject();
				// Only the identifier field is written. A failure inside this inner try still
				// places the nested object, holding whatever it has, in the output.
				try {
					jInvolvedUser.put("identifier", this.involvedUser.identifier);
				} catch(Exception e) {}
				involvedUser = jInvolvedUser;
			}
			data.put("involvedUser", involvedUser);
		} catch(JSONException e) {}
		
		return data;
	}
	
}
