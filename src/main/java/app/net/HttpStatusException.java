/*
 * Keeps only the response text as its message; code, url and params are not stored.
 */
package app.net;

public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String response, int code, String url, String params) {
		super(response);
	}
}
