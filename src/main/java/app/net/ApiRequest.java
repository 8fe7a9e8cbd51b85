/*
 * Describes one API call: the method, base URL, format, path, parameters, Settings and an optional
 * upload file. Defaults are POST and JSON, and the base URL comes from host(). The copy
 * constructor gives a separate parameter map, encodeParams builds a form body, and buildUrl joins
 * the address parts.
 */
package app.net;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ApiRequest {
	public String method;
	public String baseUrl;
	public String format;
	public String path;
	public HashMap<String, String> params;
	public Settings task;
	public File file;
	
	public ApiRequest(String aPath, HashMap<String, String> aParams, Settings aTask, File aRequestFile) {
		method = "POST";
		// Uses the tapon.server property if it is set, otherwise this literal.
		baseUrl = host("https://server.example");
		format = "JSON";
		path = aPath;
		params = aParams;
		// Null options are replaced by a default Settings.
		task = aTask != null ? aTask : new Settings();
		file = aRequestFile;
	}
    
	/**
	 * The server's address is a setting: the system property tapon.server when set (the start and
	 * the tests point it at the server stand-in), else the host the code names.
	 */
	public static String host(String codeHost) {
		return System.getProperty("tapon.server", codeHost);
	}
	
	/**
	 * params is copied into a new map, so changes to the copy's parameters leave the source
	 * untouched. file is shared, and task is built with new Settings(source.task).
	 */
	public ApiRequest(ApiRequest source) {
		method = source.method;
		baseUrl = source.baseUrl;
		format = source.format;
		path = source.path;
		params = source.params != null ? new HashMap<String, String>(source.params) : null;
		task = new Settings(source.task);
		file = source.file;
	}
	
	/**
	 * Joins URL-encoded UTF-8 key=value pairs with "&". A null value gives "key=", and a null or
	 * empty map gives "". Pair order follows HashMap iteration and is not fixed. For example, {a:
	 * "x y"} gives "a=x+y".
	 */
	public static String encodeParams(HashMap<String, String> aParams) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        
        if (aParams != null) {
	        for (HashMap.Entry<String, String> comm : aParams.entrySet()) {
	        	// The "&" goes only before the second and later pairs.
	        	if (postData.length() == 0) {
	        	} else {
	        		postData.append("&");
	        	}
	        	
	        	postData.append(URLEncoder.encode(comm.getKey(), "UTF-8"));
	            postData.append("=");
	        	
	        	if (comm.getValue() == null)
	                postData.append(URLEncoder.encode("", "UTF-8"));
		        else
		            postData.append(URLEncoder.encode(comm.getValue(), "UTF-8"));
	        }
        }

        return postData.toString();
	}
	
	public String buildUrl() {
		return baseUrl + "/" + format + "/" + path;
	}
}
