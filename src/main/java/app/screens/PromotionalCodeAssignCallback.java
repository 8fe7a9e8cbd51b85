/*
 * Handles the reply to assigning a promotional code. Every outcome first refreshes the screen's
 * controls. Success opens a success window with the action, message and result code, and then pops
 * the window stack. A false result shows the save error, and some server errors show their own
 * message.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PromotionalCodeAssignCallback extends OwnedResponseHandler {
	public final PromoCodeDetailsFragment fragment;

	public PromotionalCodeAssignCallback(PromoCodeDetailsFragment fragment, BaseLocationFragment owner) {
		super(owner);
		this.fragment = fragment;
	}

	@Override
	public void onFinished(ApiResult result) {
		// Controls are refreshed before the success or error path runs.
		PromoCodeDetailsFragment.refreshControlsAfterUpdate(fragment);

		if (result.getBoolean()) {
			SuccessFragment successWindow = new SuccessFragment();
			Bundle extras = new Bundle();
			extras.putString("action", "assignPromotionalCode");
			extras.putString("desc", fragment.getString(R.string.window_promotional_codes_assign_success));
			extras.putInt("resultCode", 1);
			successWindow.setArguments(extras);
			fragment.getMainActivity().showWindow(successWindow, true);
			fragment.getMainActivity().popWindowsTo(1, true, true);
		} else {
			fragment.showError(fragment.getString(R.string.window_promotional_code_details_save_error));
		}
	}

	@Override
	public boolean shouldRetry(Exception e) {
		PromoCodeDetailsFragment.refreshControlsAfterUpdate(fragment);
		// The error code is made zero-based before the switch, so the case values below are
		// zero-based indices.
		int errorIndex = EnumTables.toZeroBased(getErrorCode(e));

		// These server errors carry a message that is shown next to the code
		switch (errorIndex) {
			case 22:
			case 270:
			case 287:
			case 278:
			case 279:
			case 280:
				fragment.showError(e.getMessage());
				return true;

			default:
				return (Object) this instanceof RetryableError;
		}
	}

	@Override
	public void onProgress(int state) {
		// Controls are refreshed on every progress update as well.
		PromoCodeDetailsFragment.refreshControlsAfterUpdate(fragment);
	}
}
