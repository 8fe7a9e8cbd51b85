/*
 * Describes a server-side failure with its message, numeric code, file, URL and attached data.
 * getServerErrorCode maps the raw code to a server error code through EnumTables, and toJson and
 * toString render the exception for transfer or logs.
 */
package app.net;

import org.json.JSONObject;

import app.data.EnumTables;
import app.util.JsonSerializable;

public class ApiException extends Exception implements JsonSerializable {
	private static final long serialVersionUID = 1L;
	
	public int code;
	public String file;
	public String url;
	/**
	 * Being transient, data is dropped when the exception is Java-serialized and comes back null.
	 */
	public transient Object data;
	
	/**
	 * Walks EnumTables.serverErrorCodeValues(), passes each entry through serverErrorCodeValue and
	 * compares the result with code. The first match is returned; with no match the result stays
	 * 1.
	 */
	public int getServerErrorCode() {
		int serverErrorCode = 1;
		
		for (int i = 0; i < EnumTables.serverErrorCodeValues().length; i++) {
			if (code == EnumTables.serverErrorCodeValue(EnumTables.serverErrorCodeValues()[i])) {
				serverErrorCode = EnumTables.serverErrorCodeValues()[i];
				
				break;
			}
		}
		
		return serverErrorCode;
	}
	
	public ApiException(String message, int aCode, String aFile, String aUrl, Object aData) {
		super(message);
		code = aCode;
		file = aFile;
		url = aUrl;
		data = aData;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("message", getMessage());
			json.put("code", code);
			// Null fields become JSONObject.NULL, so the key stays present with a JSON null.
			json.put("file", file != null ? file : JSONObject.NULL);
			json.put("url", url != null ? url : JSONObject.NULL);
			json.put("data", data != null ? data : JSONObject.NULL);
		} catch (Exception e) {
		}
		
		return json;
	}
	
    @Override
    public String toString() {
        // url is not part of this text.
        return "Message: " + getMessage() + " Code: " + code + " File: " + file + " Data: " + data;
    }
}
