/*
 * Reads a server reply. success is true only when "result" is true, and data takes the "data"
 * value. The file argument is not read, and error starts null.
 */
package app.net;

import java.io.File;

import org.json.JSONObject;

public class Response {
	public boolean success;
	public Object data;
	public Exception error;
	
	public Response(JSONObject resultObject, File file) {
		success = false;
		data = null;
		error = null;
		
		if (resultObject != null) {
			success = resultObject.optBoolean("result");
			data = resultObject.opt("data");
		}
	}
}
