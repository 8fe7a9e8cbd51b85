/*
 * Handles the register-by-Facebook request for a RegisterByFacebookWindow. Each hook clears
 * loginInProgress and re-enables the form. shouldRetry sorts server error codes into token and
 * Facebook-session cleanup. onFinished treats the returned string as a session id, opening a
 * success window when one arrives and showing a failure message otherwise.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.login.LoginManager;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class FacebookRegisterCallback extends OwnedResponseHandler
{
    public final RegisterByFacebookWindow fragment;
    /**
     * Session id that shouldRetry passes to showAccountExistsDialog in error cases 48 and 83.
     */
    public final String sessionId;

    public FacebookRegisterCallback(RegisterByFacebookWindow fragment, BaseLocationFragment baseFragment, String sessionId)
    {
        super(baseFragment);
        this.fragment = fragment;
        this.sessionId = sessionId;
    }

    @Override
    public void onProgress(int progress)
    {
        fragment.logOutFacebook(fragment);
        fragment.loginInProgress = false;
        fragment.hideProgress(fragment);
        fragment.setFormEnabled(true);
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        fragment.loginInProgress = false;
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.setFormEnabled(true);
        int errorCode = getErrorCode(e);

        // Codes are compared after EnumTables.toZeroBased. Every listed case ends by showing the
        // exception message and returning true. Cases 48 and 83 also show the dialog. Cases 48, 83
        // and 111 also log out of the Facebook LoginManager. Every listed case except 46 drops the
        // stored access token.
        switch (EnumTables.toZeroBased(errorCode))
        {
            case 46:
                break;
            case 48:
                fragment.showAccountExistsDialog(fragment, sessionId);
                fragment.accessToken = null;
                LoginManager.getInstance().logOut();
                break;
            case 82:
                fragment.accessToken = null;
                break;
            case 83:
                fragment.showAccountExistsDialog(fragment, sessionId);
                fragment.accessToken = null;
                LoginManager.getInstance().logOut();
                break;
            case 111:
                fragment.accessToken = null;
                LoginManager.getInstance().logOut();
                break;
            // Unlisted codes log out through the fragment and return without showing an error
            // message.
            default:
                fragment.logOutFacebook(fragment);
                return (Object) this instanceof RetryableError;
        }

        fragment.showError(e.getMessage());
        return true;
    }

    @Override
    public void onFinished(ApiResult result)
    {
        fragment.logOutFacebook(fragment);
        fragment.loginInProgress = false;

        // This local shadows the sessionId field; its value comes from the response.
        String sessionId = result.getString();
        if (!TextUtils.isEmpty(sessionId))
        {
            fragment.getMainActivity().backStack.clear();

            SuccessFragment successFragment = new SuccessFragment();
            Bundle arguments = new Bundle();
            arguments.putString("desc", fragment.getString(R.string.window_registration_by_facebook_register_success));
            arguments.putString("action", "registerByFacebook");
            arguments.putString("sessionId", sessionId);
            successFragment.setArguments(arguments);
            fragment.getMainActivity().showWindow(successFragment, true);
        }
        else
        {
            // An empty session id counts as failure: the token is dropped and the form is restored
            // for another attempt.
            fragment.accessToken = null;
            fragment.hideProgress(fragment);
            fragment.setFormEnabled(true);
            fragment.showError(fragment.getString(R.string.window_registration_by_facebook_failed));
        }
    }
}
