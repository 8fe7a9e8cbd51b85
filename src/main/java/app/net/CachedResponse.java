/*
 * Serializable snapshot of a response. JSON bodies are stored as their string form, and bodyType
 * records the kind: 1 for null, 2 for JSONObject, 3 for JSONArray, 4 for anything else.
 */
package app.net;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CachedResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int bodyType;
	public Object body;
	public String url;
	
	public CachedResponse(Object aResponse, String aUrl) {
		if (aResponse == null) {
			body = null;
			bodyType = 1;
		} else if (aResponse instanceof JSONObject) {
			body = aResponse.toString();
			bodyType = 2;
		} else if (aResponse instanceof JSONArray) {
			body = aResponse.toString();
			bodyType = 3;
		} else {
			// Other values are kept as they are, so they must be Serializable for the snapshot to
			// serialize.
			body = aResponse;
			bodyType = 4;
		}
		
		url = aUrl;
	}
}
