/*
 * Handles the response to a login request for the login fragment. A non-empty string result
 * becomes the session id, and account information is then fetched with ListRefreshCallback. Any
 * other result, and every error, clears the in-progress flag, re-enables the controls and hides
 * progress. The login is kept for the complete-registration dialog.
 */
package app.screens;

import android.text.TextUtils;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;

public class LoginRegistrationCallback extends OwnedResponseHandler {

  public final String login;
  public final LoginFragment owner;

  public LoginRegistrationCallback(LoginFragment fragment, BaseLocationFragment parentFragment, String login) {
    super(parentFragment);
    this.owner = fragment;
    this.login = login;
  }

  @Override
  public void onProgress(int count) {
    owner.loginInProgress = false;
    owner.setControlsEnabled(true);
    LoginFragment.hideProgress(owner);
  }

  @Override
  public void onFinished(ApiResult result) {
    // Only a String payload counts as a session id; an empty string or another type is reported as
    // a bad login or password.
    if ((result.data instanceof String) && !TextUtils.isEmpty(result.getString())) {
      owner.getMainActivity().session.setSessionId(result.getString());
      owner.getMainActivity().fetchAccountInformation(new ListRefreshCallback(owner, owner));
    } else {
      owner.loginInProgress = false;
      owner.setControlsEnabled(true);
      LoginFragment.hideProgress(owner);
      LoginFragment.showErrorResId(owner, R.string.window_login_bad_login_or_password);
    }
  }

  @Override
  public boolean shouldRetry(Exception ex) {

    owner.loginInProgress = false;
    owner.setControlsEnabled(true);
    LoginFragment.hideProgress(owner);
    String messageFromError = ex.getMessage();

    int eCode = getErrorCode(ex);
    switch (EnumTables.toZeroBased(eCode)) {
      // Codes are compared after EnumTables.toZeroBased; 100 and 104 go straight to showing the
      // exception message.
      case 104:
      case 100:
        // show the error message
        break;
      // Code 6 offers to complete registration for this login, then still shows the error message
      // and returns true.
      case 6:
        DimensionUtils.showConfirmDialog(owner.getMainActivity(), null, owner.getString(R.string.window_login_complete_registration_question),
                owner.getString(R.string.window_login_complete_registration), new ContactDialogListener(owner, login),
                owner.getString(R.string.window_login_cancel), new LoginCancelClickListener(owner));
        break;
      default:
        // Other codes show nothing here. The return value depends only on whether this handler is
        // a RetryableError.
        return ((Object) this) instanceof RetryableError;
    }

    owner.showError(messageFromError);
    return true;
  }
}
