/*
 * Handles the response of a request made for an EditLoginDataWindow. It keeps the phone number so
 * that, once the request finishes, account information is fetched with a ConfirmPhoneCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;

public class VerificationCallback extends OwnedResponseHandler {
	public final EditLoginDataWindow window;
	public final String phone;

	public VerificationCallback(EditLoginDataWindow window, BaseLocationFragment target, String phone) {
		super(target);

		this.window = window;
		this.phone = phone;
	}

	@Override
	public boolean shouldRetry(Exception exc) {
		EditLoginDataWindow.restoreAfterRequest(window);
		int errCode = getErrorCode(exc);

		// Error codes mapped to 20, 58, 99, 103 or 105 show the exception message on the window
		// and return true; other errors fall through.
		switch (EnumTables.toZeroBased(errCode)) {
			case 20:
			case 58:
			case 99:
			case 103:
			case 105:
				window.showError(exc.getMessage());
				return true;
		}

		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onFinished(ApiResult result) {
		// The phone number is passed on to the verified-phone callback.
		window.getMainActivity().fetchAccountInformation(new ConfirmPhoneCallback(window, window, phone));
	}

	@Override
	public void onProgress(int progress) {
		EditLoginDataWindow.restoreAfterRequest(window);
	}
}
