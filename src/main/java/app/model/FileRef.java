/*
 * Holds a file id and URL read from JSON and writes them back as JSON.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class FileRef implements Serializable, JsonSerializable
{
	public long fileId;
	public String url;

	// <editor-fold defaultstate="collapsed" desc="serialVersionUID">
	private static final long serialVersionUID = 0L;
	// </editor-fold>

	public FileRef(JSONObject json)
	{
		// Reads "id" first, then "fileId", else 0; toJson writes "fileId", so its own output
		// parses back to the same id through the fallback.
		fileId = json.optLong("id", json.optLong("fileId"));
		url = JsonUtils.optStringOrDefault(json, "url", "");
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("fileId", fileId);
			json.put("url", url);
		}
		catch (JSONException e)
		{
		}
		return json;
	}
}
