/*
 * Describes a category with its identifier, name, display name, favourite state, count, color and
 * logo, read from and written to JSON.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Informacja o kategorii
 *
 */
public class ItemCategory implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Identyfikator
	 */
	public String identificator;
	
	/**
	 * Nazwa
	 */
	public String itemName;
	
	/**
	 * Nazwa kategorii
	 */
	public String categoryName;
	
	/**
	 * true, jeśli kategoria jest ulubiona
	 */
	public boolean isFavourite;
	
	/**
	 * Licznik
	 */
	public int count;
	
	/**
	 * Kolor kategorii
	 */
	public String color;
	
	/**
	 * Logo kategorii
	 */
	public FileLink logo;
	
	/**
	 * true while a favourite change of this category is being sent; not part of the JSON
	 */
	public boolean flag;
	
	public ItemCategory(JSONObject jCategory) {
		this.identificator = JsonUtils.optStringOrDefault(jCategory, "identificator", "");
		// The JSON key "name" feeds itemName, and toJson writes it back under the same key.
		this.itemName = JsonUtils.optStringOrDefault(jCategory, "name", "");
		this.categoryName = JsonUtils.optStringOrDefault(jCategory, "categoryName", "");
		this.isFavourite = jCategory.optBoolean("isFavourite");
		this.count = jCategory.optInt("count");
		// Only color stays null when absent; the other strings default to empty.
		this.color = JsonUtils.optStringOrNull(jCategory, "color");
		
		JSONObject jLogo = jCategory.optJSONObject("logo");
		// A missing or empty logo still yields a FileLink built from an empty object, so logo is
		// never null after construction.
		this.logo = JsonUtils.isEmptyObject(jLogo) ? new FileLink(new JSONObject()) : new FileLink(jLogo);
	}

	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("identificator", this.identificator);
			data.put("name", this.itemName);
			data.put("categoryName", this.categoryName);
			data.put("count", this.count);
			data.put("isFavourite", this.isFavourite);
			// A null color is dropped from the output, since org.json removes a key put with null,
			// and it reads back as null.
			data.put("color", this.color);
			data.put("logo", (this.logo == null) ? JSONObject.NULL : this.logo.toJson());
		} catch(Exception e) {}
		
		return data;
	}
	
}
