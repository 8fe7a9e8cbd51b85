/*
 * Handles an email registration request from RegistrationWindow. Each callback first hides the
 * progress bar and re-enables the form. On success it clears the main activity's back stack and
 * shows a SuccessFragment, passing a description, the action name and the login as arguments. On
 * failure the error code is mapped to a zero-based index, and some indexes mark a specific input
 * field.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class EmailRegistrationCallback extends OwnedResponseHandler {
    public final RegistrationWindow fragment;
    public final String login;

    public EmailRegistrationCallback(RegistrationWindow fragment, BaseLocationFragment owner, String login) {
        super(owner);
        this.fragment = fragment;
        this.login = login;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        RegistrationWindow.hideProgressBar(fragment);
        fragment.setFormEnabled(true);

        // Mapped index 6 opens the confirm dialog and marks the email field, 48 marks only the
        // email field, and 46 marks the referral field. Any other index returns the
        // NearbyPlacesCallback type check.
        switch(EnumTables.toZeroBased(getErrorCode(error))){
            case 6:{
                RegistrationWindow.showRegistrationConfirmDialog(fragment, login);
                fragment.showLoginError(error.getMessage());
                fragment.emailInput.setError(true);
                break;
            }
            case 48:{
                fragment.showLoginError(error.getMessage());
                fragment.emailInput.setError(true);
                break;
            }
            case 46:{
                fragment.showReferralError(error.getMessage());
                fragment.referralCodeInput.setError(true);
                break;
            }
            default:{
                return (Object) this instanceof NearbyPlacesCallback;
            }
        }
        // Only the three handled indexes reach this line, and each of them returns true.
        return true;
    }

    @Override
    public void onProgress(int maxProgress) {
        RegistrationWindow.hideProgressBar(fragment);
        fragment.setFormEnabled(true);
    }

    @Override
    public void onFinished(ApiResult result) {
        RegistrationWindow.hideProgressBar(fragment);
        fragment.setFormEnabled(true);
        // The back stack is cleared before the SuccessFragment is shown.
        fragment.getMainActivity().backStack.clear();
        SuccessFragment successFragment=new SuccessFragment();
        Bundle args=new Bundle();
        args.putString("desc", fragment.getString(R.string.window_registration_success_link_send));
        args.putString("action","registerByEmail");
        args.putString("login",login);
        successFragment.setArguments(args);
        fragment.getMainActivity().showWindow(successFragment,true);
    }
}
