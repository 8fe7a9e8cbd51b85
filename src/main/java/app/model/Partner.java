/*
 * Holds a partner's id, name, URL and company, read from and written to JSON under the same keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Dane partnera
 *
 */
public class Partner implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Identyfikator partnera
	 */
	public long id;
	
	/**
	 * Nazwa partnera
	 */
	public String name;
	
	/**
	 * Adres URL partnera
	 */
	public String url;
	
	/**
	 * Firma partnera
	 */
	public Company company;	
	
	public Partner(JSONObject jPartner) {
		this.id = jPartner.optLong("id");
		this.name = JsonUtils.optStringOrDefault(jPartner, "name", "");
		// Name and URL default to empty strings, and id defaults to 0, when absent.
		this.url = JsonUtils.optStringOrDefault(jPartner, "url", "");
		this.company = Company.fromJson(jPartner.optJSONObject("company"));
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", this.id);
			data.put("name", this.name);
			data.put("url", this.url);
			// A null company is written as JSON null rather than dropped, which keeps the key
			// present.
			data.put("company", (this.company == null) ? JSONObject.NULL : this.company.toJson());
		} catch (Exception e) {}
		return data;
	}

}
