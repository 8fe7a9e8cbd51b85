/*
 * Response handler for a request from a login-flow window. Progress, success and error all end the
 * owner's refresh through LoginFlowWindow.finishRefresh. Errors count as handled only when this
 * object is also a RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ActionRequestCallback extends OwnedResponseHandler {
	public final LoginFlowWindow owner;

	public ActionRequestCallback(LoginFlowWindow owner, BaseLocationFragment fragment) {
		super(fragment);

		this.owner = owner;
	}

	@Override
	public void onProgress(int requestId) {
		LoginFlowWindow.finishRefresh(owner);
	}

	@Override
	public void onFinished(ApiResult apiResponse) {
		LoginFlowWindow.finishRefresh(owner);
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		LoginFlowWindow.finishRefresh(owner);

		return ((Object) this instanceof RetryableError);
	}
}
