/*
 * A link shown with a form field: a phrase, a URL and a window title, read from JSON with
 * empty-string defaults. toJson writes JSONObject.NULL for any field set to null after
 * construction, so all three keys appear in the output.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FormFieldLink implements Serializable, JsonSerializable
{
	public String phrase;
	public String url;
	public String windowTitle;

	// <editor-fold defaultstate="collapsed" desc="serialVersionUID">
	private static final long serialVersionUID = 0L;
	// </editor-fold>

	public FormFieldLink(JSONObject json)
	{
		phrase = JsonUtils.optStringOrDefault(json, "phrase", "");
		url = JsonUtils.optStringOrDefault(json, "url", "");
		windowTitle = JsonUtils.optStringOrDefault(json, "windowTitle", "");
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("phrase", phrase != null ? phrase : JSONObject.NULL);
			json.put("url", url != null ? url : JSONObject.NULL);
			json.put("windowTitle", windowTitle != null ? windowTitle : JSONObject.NULL);
		}
		catch (JSONException e)
		{
		}
		return json;
	}
}
