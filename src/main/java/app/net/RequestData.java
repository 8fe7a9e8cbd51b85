/*
 * Holds a request's final URL, its parameters and an optional file. The constructor keeps the
 * given references without copying.
 */
package app.net;

import java.io.File;
import java.util.HashMap;

public class RequestData {
	public String url;
	public HashMap<String, String> params;
	public File file;

	public RequestData(String requestUrl, HashMap<String, String> requestParams, File aFile) {
		url = requestUrl;
		params = requestParams;

		file = aFile;
	}
}
