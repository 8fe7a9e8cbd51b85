/*
 * Dialog button handler that starts a Facebook login with the stored code. It marks the
 * RegisterByFacebookWindow as logging in, clears and hides the error, disables the form and shows
 * progress. It then sends the login request with FacebookLoginCallback and closes the dialog.
 */
package app.screens;

import android.content.DialogInterface;
import android.view.View;

import api.request.ApiRequests;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

	public final RegisterByFacebookWindow owner;
	public final String code;

	public DeleteConfirmListener(RegisterByFacebookWindow owner, String code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.loginInProgress = true;
		this.owner.showError(null);
		this.owner.setFormEnabled(false);
		this.owner.errorView.setVisibility(View.GONE);
		this.owner.progressBar.setVisibility(View.VISIBLE);
		this.owner.getMainActivity().requestQueue.executeAsync(
				ApiRequests.loginViaFacebook(this.code),
				new FacebookLoginCallback(this.owner, this.owner));

		// The button index is ignored, so any button given this listener starts the login.
		dialog.dismiss();
	}
}
