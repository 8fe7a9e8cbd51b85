/*
 * Response handler for the phone-code registration request of a RegistrationByPhoneCodeWindow.
 * Each of its three callbacks first hides the window's progress and re-enables input. A true
 * boolean result opens a SuccessFragment whose "desc" argument is the code-sent message, and
 * anything else shows the error info string.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PhoneCodeCallback extends OwnedResponseHandler
{

	public final RegistrationByPhoneCodeWindow window;

	public PhoneCodeCallback(RegistrationByPhoneCodeWindow window, BaseLocationFragment fragment)
	{
		super(fragment);
		this.window = window;
	}

	@Override
	public void onFinished(ApiResult result)
	{
		RegistrationByPhoneCodeWindow.hideProgress(window);
		window.enableInput();

		if(result.getBoolean())
		{
			SuccessFragment fragment = new SuccessFragment();
			Bundle bundle = new Bundle();
			bundle.putString("desc", window.getString(R.string.window_registration_by_phone_code_success_code_send));
			fragment.setArguments(bundle);

			window.getMainActivity().showWindow(fragment, true);
		}
		else
		{
			RegistrationByPhoneCodeWindow.showInfoResource(window, R.string.window_registration_by_phone_code_error_aaa_or_une);
		}
	}

	@Override
	public boolean shouldRetry(Exception error)
	{
		RegistrationByPhoneCodeWindow.hideProgress(window);
		window.enableInput();

		int statusCode = getErrorCode(error);

		// The code is mapped through EnumTables.toZeroBased before matching; the matched case
		// shows the same info string as a false result and returns true.
		switch(EnumTables.toZeroBased(statusCode))
		{
			case 58:
				RegistrationByPhoneCodeWindow.showInfoResource(window, R.string.window_registration_by_phone_code_error_aaa_or_une);
				break;

			default:
				return (Object) this instanceof NearbyPlacesCallback;
		}

		return true;
	}

	@Override
	public void onProgress(int percent)
	{
		RegistrationByPhoneCodeWindow.hideProgress(window);
		window.enableInput();
	}

}
