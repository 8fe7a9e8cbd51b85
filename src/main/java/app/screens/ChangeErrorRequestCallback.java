/*
 * Handles the response to a request sent from the PIN user data screen. The shouldRetry and
 * onProgress paths end the request through onRequestDone, while onFinished skips that and
 * refetches account information with a StepFragmentCallback for the same window.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ChangeErrorRequestCallback extends OwnedResponseHandler {
	public final SetPinUserDataFragment window;

	public ChangeErrorRequestCallback (SetPinUserDataFragment window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		SetPinUserDataFragment.onRequestDone(window);
		int errorCode = EnumTables.toZeroBased(getErrorCode(error));
		// For the listed codes, taken after toZeroBased, the server message is shown on the screen
		// and true is returned; any other code returns true only for a NearbyPlacesCallback.
		if (errorCode != 7 && errorCode != 8 && errorCode != 9 && errorCode != 13 && errorCode != 40 && errorCode != 53 && errorCode != 116) {
			return (Object) this instanceof NearbyPlacesCallback;
		}
		window.showError(error.getMessage());
		return true;
	}

	@Override
	public void onProgress (int progress) {
		SetPinUserDataFragment.onRequestDone(window);
	}

	@Override
	public void onFinished (ApiResult result) {
		window.getMainActivity().fetchAccountInformation(new StepFragmentCallback(window, window));
	}
}
