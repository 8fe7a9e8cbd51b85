/*
 * Handles the reply to a phone-confirmation request from EditLoginDataWindow. Each callback first
 * restores the owner through restoreAfterRequest. On success it opens EditLoginConfirmPhoneWindow
 * for the stored telephone, shown as step 1 of 1.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ConfirmPhoneCallback extends OwnedResponseHandler {
	public final EditLoginDataWindow owner;
	public final String telephone;

	public ConfirmPhoneCallback(EditLoginDataWindow owner, BaseLocationFragment fragment, String telephone) {
		super(fragment);

		this.owner = owner;
		this.telephone = telephone;
	}
	@Override
	public void onProgress(int id) {
		EditLoginDataWindow.restoreAfterRequest(owner);
	}
	@Override
	public void onFinished(ApiResult apiResponse) {
		EditLoginDataWindow.restoreAfterRequest(owner);

		EditLoginConfirmPhoneWindow confirmFragment = new EditLoginConfirmPhoneWindow();
		Bundle args = new Bundle();
		args.putString("action", "actionConfirmPhone");
		args.putString("telephone", telephone);
		args.putInt("stepsNumber", 1);
		args.putInt("activeStep", 1);
		confirmFragment.setArguments(args);
		owner.getMainActivity().showWindow(confirmFragment, true);
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		EditLoginDataWindow.restoreAfterRequest(owner);

		// The switch has no cases, so every error code reaches the return below. It returns true
		// only when this handler is also a RetryableError.
		switch (EnumTables.toZeroBased(getErrorCode(networkError))) {
		default:
			break;
		}

		return ((Object) this instanceof RetryableError);
	}
}
