package app.net;

/**
 * Thrown by FileDownloadClient when a response lacks the X-Powered-By value it expects.
 */
public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = -1593962894336323930L;

	public UnauthorizedException() {
		super("Unauthorize connection");
	}
}
