/*
 * Parses a form field, with its nested sub-fields and links, from JSON and writes it back under
 * the same keys. The type arrives as a name and is matched against the EnumTables values.
 * Sub-fields are parsed recursively by this same constructor. getEffectiveValue falls back to the
 * default when the value is empty.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FormField implements Serializable, JsonSerializable
{
	public long						id;
	public long						parentId;
	public String					fieldName;
	public String					title;
	public String					placeholder;
	public String					defaultValue;
	public String					value;
	public boolean					required;
	public boolean					readOnly;
	public int						type;
	public FileLink					icon;
	public ArrayList<FormField>		subFields;
	public ArrayList<FormFieldLink>			links;

	// <editor-fold defaultstate="collapsed" desc="serialVersionUID">
	private static final long serialVersionUID = 0L;
	// </editor-fold>

	public FormField(JSONObject json)
	{
		id = json.optLong("id");
		parentId = json.optLong("parentId");
		fieldName = JsonUtils.optStringOrDefault(json, "name", "");
		title = JsonUtils.optStringOrDefault(json, "title", "");
		placeholder = JsonUtils.optStringOrDefault(json, "placeholder", "");
		defaultValue = JsonUtils.optStringOrDefault(json, "defaultValue", "");
		value = JsonUtils.optStringOrDefault(json, "value", "");
		required = json.optBoolean("isRequired");
		// readOnly is true unless the JSON sets isReadOnly to false, while required defaults to
		// false.
		readOnly = json.optBoolean("isReadOnly", true);

		// a type name that matches no known type falls back to type 10
		int type = 10;
		String typeStr = JsonUtils.optStringOrDefault(json, "type", "");
		// Each known type value's name is compared with typeStr, and the first exact,
		// case-sensitive match wins.
		for (int a = 0; a < EnumTables.formFieldTypeValues().length; a++)
		{
			if (EnumTables.formFieldTypeName(EnumTables.formFieldTypeValues()[a]).equals(typeStr))
			{
				type = EnumTables.formFieldTypeValues()[a];
				break;
			}
		}
		this.type = type;

		JSONObject iconJson = json.optJSONObject("icon");
		// When isEmptyObject reports the icon empty, a FileLink is still built, from a fresh empty
		// object.
		icon = JsonUtils.isEmptyObject(iconJson) ? new FileLink(new JSONObject()) : new FileLink(iconJson);

		ArrayList<FormField> subFields = new ArrayList<>();
		JSONArray fieldsJson = json.optJSONArray("fields");
		if (fieldsJson != null)
		{
			for (int a = 0; a < fieldsJson.length(); a++)
			{
				try
				{
					// Sub-fields parse recursively, and an entry that is not an object or fails to
					// parse is skipped, so the list keeps only the valid ones in their order.
					subFields.add(new FormField(fieldsJson.getJSONObject(a)));
				}
				catch (Exception e)
				{
				}
			}
		}
		this.subFields = subFields;

		ArrayList<FormFieldLink> links = new ArrayList<>();
		JSONArray linksJson = json.optJSONArray("links");
		if (linksJson != null)
		{
			for (int a = 0; a < linksJson.length(); a++)
			{
				try
				{
					// Uses the same per-entry skipping as the sub-fields, and a missing links
					// array leaves an empty list.
					links.add(new FormFieldLink(linksJson.getJSONObject(a)));
				}
				catch (Exception e)
				{
				}
			}
		}
		this.links = links;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", id);
			json.put("parentId", parentId);
			// Null strings are written as JSON null rather than dropped, so the key is always
			// present.
			json.put("name", fieldName != null ? fieldName : JSONObject.NULL);
			json.put("title", title != null ? title : JSONObject.NULL);
			json.put("placeholder", placeholder != null ? placeholder : JSONObject.NULL);
			json.put("defaultValue", defaultValue != null ? defaultValue : JSONObject.NULL);
			json.put("value", value != null ? value : JSONObject.NULL);
			json.put("isRequired", required);
			json.put("isReadOnly", readOnly);
			// The type goes out as its name, which is the form the constructor matches on when
			// reading.
			json.put("type", EnumTables.formFieldTypeName(type));
			json.put("icon", icon != null ? icon.toJson() : JSONObject.NULL);
			json.put("fields", subFields != null ? JsonUtils.toJsonArray(subFields) : JSONObject.NULL);
			json.put("links", links != null ? JsonUtils.toJsonArray(links) : JSONObject.NULL);
		}
		catch (JSONException e)
		{
		}
		return json;
	}

	public String getEffectiveValue()
	{
		// An empty or null value falls back to defaultValue: value "" with default "5" gives "5".
		return !TextUtils.isEmpty(value) ? value : defaultValue;
	}
}
