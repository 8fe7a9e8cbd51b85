/*
 * Handles the response to the Facebook registration request. A finished request hides progress,
 * clears loginInProgress and opens the next step. The shouldRetry and onProgress paths reset the
 * window instead: they log out of Facebook, re-enable the form and hide progress.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class LoadRequestCallback extends OwnedResponseHandler {
	public final RegisterByFacebookWindow window;

	public LoadRequestCallback (RegisterByFacebookWindow window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		window.loginInProgress = false;
		RegisterByFacebookWindow.logOutFacebook(window);
		// The session is kept when isSessionExpired (code 107) holds.
		if (!isSessionExpired(error)) {
			window.getMainActivity().session.clear();
		}
		window.setFormEnabled(true);
		RegisterByFacebookWindow.hideProgress(window);
		// Returns true only for a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		window.loginInProgress = false;
		RegisterByFacebookWindow.logOutFacebook(window);
		// Unlike shouldRetry, this path clears the session in every case.
		window.getMainActivity().session.clear();
		window.setFormEnabled(true);
		RegisterByFacebookWindow.hideProgress(window);
	}

	@Override
	public void onFinished (ApiResult result) {
		RegisterByFacebookWindow.hideProgress(window);
		window.loginInProgress = false;
		SuccessFragment.openNextStep(window.getMainActivity());
	}
}
