/*
 * Handles the reply to a Facebook-token login started by LoginFragment. A non-empty string result
 * is stored as the session id and account information is fetched next. Any other result, or an
 * error, re-enables the controls, hides progress and clears the login flag. Some error codes also
 * log out of Facebook, show the message, or open registration by Facebook with the same token.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.login.LoginManager;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class LoginRequestCallback extends OwnedResponseHandler {

    public final LoginFragment fragment;
    public final String accessToken;

    /**
     * owner is the LoginFragment this handler updates; fragment is passed to the superclass as the
     * handler's owner, and accessToken is kept for the registration window.
     */
    public LoginRequestCallback(LoginFragment owner, BaseLocationFragment fragment, String accessToken) {
        super(fragment);
        this.fragment = owner;
        this.accessToken = accessToken;
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        fragment.loginInProgress = false;
        fragment.setControlsEnabled(true);
        LoginFragment.hideProgress(fragment);
        // The error code is made zero-based first. 6 shows the message and logs out of Facebook,
        // 58 logs out and opens registration with the token, and 82 only shows the message.
        switch (EnumTables.toZeroBased(getErrorCode(ex))) {
            case 6:
                fragment.showError(ex.getMessage());
                LoginFragment.logOutFacebook(fragment);
                return true;
            case 58:
                LoginFragment.logOutFacebook(fragment);
                RegisterByFacebookWindow registerByFacebookWindow = new RegisterByFacebookWindow();
                Bundle bundle = new Bundle();
                bundle.putString("accessToken", accessToken);
                registerByFacebookWindow.setArguments(bundle);
                fragment.getMainActivity().showWindow(registerByFacebookWindow, true);
                return true;
            case 82:
                fragment.showError(ex.getMessage());
                return true;
            default:
                LoginFragment.logOutFacebook(fragment);
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onProgress(int current) {
        fragment.loginInProgress = false;
        LoginFragment.logOutFacebook(fragment);
        fragment.setControlsEnabled(true);
        LoginFragment.hideProgress(fragment);
    }

    @Override
    public void onFinished(ApiResult result) {
        // Success requires the data to be a non-empty string; anything else is reported as a bad
        // login or password, after logging out of Facebook.
        if (result.data instanceof String && !TextUtils.isEmpty(result.getString())) {
            fragment.getMainActivity().session.setSessionId(result.getString());
            fragment.getMainActivity().fetchAccountInformation(new ListRefreshCallback(this.fragment, this.fragment));
        } else {
            fragment.loginInProgress = false;
            LoginManager.getInstance().logOut();
            fragment.setControlsEnabled(true);
            LoginFragment.hideProgress(fragment);
            LoginFragment.showErrorResId(fragment, R.string.window_login_bad_login_or_password);
        }
    }
}
