/*
 * Handles the server reply to the request that links a Facebook account by token and user id,
 * which LoginSession.connectFacebook creates. Every outcome first closes the spinner that
 * connectFacebook opened. It then reports to the session's result handler: errors through
 * notifyError, error codes through deliverFailure and the reply through deliverSuccess.
 */
package app.util;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.screens.BaseLocationFragment;

public class FacebookConnectCallback extends OwnedResponseHandler {
	public FacebookConnectCallback(FacebookLogin.LoginSession session, BaseLocationFragment client) {
		super(null);
		this.session = session;
	}

	/**
	 * Returns true, asking the caller to retry, only when this object is also a
	 * NearbyPlacesCallback.
	 */
	@Override
	public boolean shouldRetry(Exception exception) {
		if (session.progressDialog != null)
			session.progressDialog.dismiss();

		int errorCode = getErrorCode(exception);

		EnumTables.toZeroBased(errorCode);

		this.session.notifyError(exception);
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress(int errorCode) {
		if (session.progressDialog != null)
			session.progressDialog.dismiss();

		FacebookLogin.LoginSession.deliverFailure(session,  errorCode);
	}

	@Override
	public void onFinished(ApiResult responseData) {
		if (session.progressDialog != null)
			session.progressDialog.dismiss();

		FacebookLogin.LoginSession.deliverSuccess(session, responseData);
	}

	/**
	 * Its progressDialog and resultHandler fields are read on every callback, so the session has
	 * to outlive the request.
	 */
	public final FacebookLogin.LoginSession session;
}
