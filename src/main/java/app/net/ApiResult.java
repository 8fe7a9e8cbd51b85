/*
 * Carries the outcome of a call, either rebuilt from a CachedResponse or read from a server JSON
 * reply. Typed getters return data only when it has the requested type.
 */
package app.net;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;

public class ApiResult {
	public boolean success;
	public Object data;
	public Exception error;
	public boolean fromCache;
	public String url;
	
	public ApiResult(CachedResponse cachedResponse) {
		success = true;
		data = null;
		error = null;
		fromCache = true;
		url = null;

		try {
			// Case 1 parses the stored string as a JSONObject and case 2 as a JSONArray. Any other
			// case keeps the body as stored. A parse or cast failure is swallowed and leaves data
			// null.
			switch (EnumTables.toZeroBased(cachedResponse.bodyType)) {
				case 1: data = new JSONObject((String)cachedResponse.body); break;
				case 2: data = new JSONArray((String)cachedResponse.body); break;
				default:
					data = cachedResponse.body;
					
					break;
			}
		} catch (Exception e) {
		}
		
		url = cachedResponse.url;
	}
	
	public ApiResult(JSONObject resultObject, String aUrl, boolean aFromCache) {
		// Without a resultObject, success is true only for a live result (aFromCache false).
		success = !aFromCache;
		data = null;
		error = null;
		fromCache = aFromCache;
		url = aUrl;
		
		if (resultObject != null) {
			// A missing or non-boolean "result" key yields false.
			success = resultObject.optBoolean("result");
			data = resultObject.opt("data");
		}
	}
	
	public boolean getBoolean() {
		// Any non-Boolean data, including null, reads as false.
		return data instanceof Boolean ? (Boolean)data : false;
	}
	
	public JSONObject getJsonObject() {
		return data instanceof JSONObject ? (JSONObject)data : null;
	}
	
	public JSONArray getJsonArray() {
		return data instanceof JSONArray ? (JSONArray)data : null;
	}
	
	public String getString() {
		return data instanceof String ? (String)data : null;
	}
}
