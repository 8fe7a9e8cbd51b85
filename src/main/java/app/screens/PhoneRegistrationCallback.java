/*
 * Handles the reply to a registration by phone number from a RegistrationWindow. Every callback
 * first hides the progress bar and re-enables the form. Success opens
 * RegistrationByPhoneCodeWindow with the phone number and password as arguments. Three specific
 * error codes put the message on the email or referral field instead.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PhoneRegistrationCallback extends OwnedResponseHandler {
	
	public final RegistrationWindow parentScreen;
	public final String phoneNumber;
	public final String password;

	public PhoneRegistrationCallback(RegistrationWindow parentScreen, BaseLocationFragment ownerWindow, String phoneNumber, String password) {
		super(ownerWindow);
		this.parentScreen = parentScreen;
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		RegistrationWindow.hideProgressBar(parentScreen);
		parentScreen.setFormEnabled(true);
		
		int errorCode = getErrorCode(e);
		// A zero-based value of 48 marks the email field; 6 does the same and also opens the
		// registration confirm dialog for this phone number; 46 marks the referral code field. All
		// three return true, and any other code falls through to the type-check flag.
		switch (EnumTables.toZeroBased(errorCode)) {
			case 48:
				parentScreen.showLoginError(e.getMessage());
				parentScreen.emailInput.setError(true);
				return true;
			case 6:
				RegistrationWindow.showRegistrationConfirmDialog(parentScreen, phoneNumber);
				parentScreen.showLoginError(e.getMessage());
				parentScreen.emailInput.setError(true);
				return true;
			case 46:
				parentScreen.showReferralError(e.getMessage());
				parentScreen.referralCodeInput.setError(true);
				return true;
		}
		
		return (Object) this instanceof NearbyPlacesCallback;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		RegistrationWindow.hideProgressBar(parentScreen);
		parentScreen.setFormEnabled(true);
		RegistrationByPhoneCodeWindow fragment = new RegistrationByPhoneCodeWindow();
		
		Bundle args = new Bundle();
		args.putString("phoneNumber", phoneNumber);
		args.putString("password", password);
		fragment.setArguments(args);
		
		// The registration window is not popped, so it stays beneath the code window; showWindow's
		// result is ignored.
		parentScreen.getMainActivity().showWindow(fragment, true);
	}
	
	@Override
	public void onProgress(int percent) {
		RegistrationWindow.hideProgressBar(parentScreen);
		parentScreen.setFormEnabled(true);
	}
	
}
