/*
 * Completes a Facebook-based login for a RegisterByFacebookWindow. A non-empty string result is
 * stored as the session id, and an account information fetch follows, whose callback gets the
 * window as both target and owner. The failure, progress and error paths clear loginInProgress,
 * re-enable the form and hide progress, and most of them also log out of Facebook.
 */
package app.screens;

import android.text.TextUtils;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

/**
 * Facebook login handler
 */
public class FacebookLoginCallback extends OwnedResponseHandler {
    public final RegisterByFacebookWindow fragment;

    public FacebookLoginCallback(RegisterByFacebookWindow window, BaseLocationFragment owner) {
        super(owner);
        this.fragment = window;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        fragment.loginInProgress = false;
        fragment.setFormEnabled(true);
        RegisterByFacebookWindow.hideProgress(fragment);

        int errorCode = getErrorCode(exception);

        // The zero-based error index picks the reaction: 6 and 58 show the exception message, log
        // out and return true; 82 shows the message but keeps the Facebook session and returns
        // true; any other index logs out and returns false without a message.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 6:
                fragment.showError(exception.getMessage());
                RegisterByFacebookWindow.logOutFacebook(fragment);
                return true;
            case 58:
                fragment.showError(exception.getMessage());
                RegisterByFacebookWindow.logOutFacebook(fragment);
                return true;
            case 82:
                fragment.showError(exception.getMessage());
                return true;
            default:
                RegisterByFacebookWindow.logOutFacebook(fragment);
                return false;
        }
    }

    @Override
    public void onProgress(int progress) {
        fragment.loginInProgress = false;
        RegisterByFacebookWindow.logOutFacebook(fragment);
        fragment.setFormEnabled(true);
        RegisterByFacebookWindow.hideProgress(fragment);
    }

    @Override
    public void onFinished(ApiResult res) {
        // The instanceof check runs before getString, so a result whose data is not a String goes
        // to the failure branch.
        if (res.data instanceof String && !TextUtils.isEmpty(res.getString())) {
            fragment.getMainActivity().session.setSessionId(res.getString());
            MainActivity activity = fragment.getMainActivity();
            activity.fetchAccountInformation(new LoadRequestCallback(fragment, fragment));
        } else {
            // login failed
            fragment.loginInProgress = false;
            RegisterByFacebookWindow.logOutFacebook(fragment);
            fragment.setFormEnabled(true);
            RegisterByFacebookWindow.hideProgress(fragment);
            fragment.showError(fragment.getString(R.string.window_registration_by_facebook_login_failed));
        }
    }
}
