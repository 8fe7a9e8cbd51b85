/*
 * Handles the response of a request made for a LoginFlowWindow. Errors and progress end its
 * refresh, and a finished request starts fetching account information.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;

public class LoginFlowCallback extends OwnedResponseHandler {
	public final LoginFlowWindow owner;

	public LoginFlowCallback(LoginFlowWindow owner, BaseLocationFragment target) {
		super(target);
		this.owner = owner;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		LoginFlowWindow.finishRefresh(owner);
		// Retrying depends only on whether this object is also a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress(int progress) {
		LoginFlowWindow.finishRefresh(owner);
	}

	/**
	 * Account information is fetched with an ActionRequestCallback as the callback.
	 */
	@Override
	public void onFinished(ApiResult result) {
		MainActivity mainActivity = owner.getMainActivity();

		// The window serves as both arguments of the new callback.
		mainActivity.fetchAccountInformation(new ActionRequestCallback(owner, owner));
	}
}
