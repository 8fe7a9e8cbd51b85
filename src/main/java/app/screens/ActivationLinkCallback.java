/*
 * Handles the server's reply to a request that resends the account activation link, on behalf of
 * an ActivationLinkWindow. Every callback first hides that window's progress bar and re-enables
 * its form. A true result then opens a success window carrying a description and the
 * "sendActivation" action. A false result, or the error that maps to 58, marks the login field and
 * shows the same field error message.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class ActivationLinkCallback extends OwnedResponseHandler {
	
	public final ActivationLinkWindow parentScreen;

	public ActivationLinkCallback(ActivationLinkWindow parentScreen, BaseLocationFragment ownerWindow) {
		super(ownerWindow);
		this.parentScreen = parentScreen;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ActivationLinkWindow.hideProgressBar(parentScreen);
		ActivationLinkWindow.enableForm(parentScreen);
		
		int errorCode = getErrorCode(e);
		// Errors whose zero-based value is anything but 58 show no message here, and the returned
		// flag comes from a type check on this handler rather than from the error.
		if (EnumTables.toZeroBased(errorCode) != 58) {
			return (Object) this instanceof NearbyPlacesCallback;
		}
		
		parentScreen.loginField.setError(true);
		ActivationLinkWindow.showFieldError(parentScreen, R.string.window_send_activation_link_error_aaa_or_une);
		return true;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		ActivationLinkWindow.hideProgressBar(parentScreen);
		ActivationLinkWindow.enableForm(parentScreen);
		
		if (result.getBoolean()) {
			SuccessFragment infoWindow = new SuccessFragment();
			Bundle args = new Bundle();
			args.putString("desc", parentScreen.getString(R.string.window_send_activation_link_email_link_send));
			args.putString("action", "sendActivation");
			infoWindow.setArguments(args);
			// The stack is trimmed with popWindowsTo only if showWindow reports that the success
			// window was actually shown.
			if (parentScreen.getMainActivity().showWindow(infoWindow, true)) {
				parentScreen.getMainActivity().popWindowsTo(1, true, true);
			}
		} else {
			parentScreen.loginField.setError(true);
			ActivationLinkWindow.showFieldError(parentScreen, R.string.window_send_activation_link_error_aaa_or_une);
		}
	}

	@Override
	public void onProgress(int percent) {
		ActivationLinkWindow.hideProgressBar(parentScreen);
		ActivationLinkWindow.enableForm(parentScreen);
	}
	
}
