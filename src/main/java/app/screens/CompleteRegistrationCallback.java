/*
 * Handles the reply to the registration-code completion request sent from
 * RegistrationCodeFragment. Every callback first hides the owner's progress indicator and
 * re-enables its form, so the form is usable again on any outcome. A true result opens a
 * SuccessFragment with a success description. A false result, or error code 58 after zero-based
 * mapping, shows the same error string.
 */
package app.screens;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class CompleteRegistrationCallback extends OwnedResponseHandler {
    public final RegistrationCodeFragment owner;

    public CompleteRegistrationCallback(RegistrationCodeFragment owner, BaseLocationFragment ownerFragment) {
        super(ownerFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        RegistrationCodeFragment.hideProgress(owner);
        owner.enableForm();
        
        // The whole reply is read as one boolean: true means the code was accepted and false means
        // the error message is shown.
        boolean response = result.getBoolean();
        
        if (response) {
            SuccessFragment success = new SuccessFragment();
            Bundle arguments = new Bundle();
            arguments.putString("desc", owner.getString(R.string.window_complete_registration_code_success_code_send));
            success.setArguments(arguments);
            owner.getMainActivity().showWindow(success, true);
        } else {
            RegistrationCodeFragment.showErrorFromResource(owner, R.string.window_complete_registration_code_error_aaa_or_une);
        }
    }

    @Override
    public void onProgress(int httpResponseCode) {
        RegistrationCodeFragment.hideProgress(owner);
        owner.enableForm();
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        RegistrationCodeFragment.hideProgress(owner);
        owner.enableForm();
        int code = EnumTables.toZeroBased(getErrorCode(exception));
        // Code 58 is handled here by showing an error and returning true; every other code falls
        // through to the type check below.
        if (code == 58) {
            RegistrationCodeFragment.showErrorFromResource(owner, R.string.window_complete_registration_code_error_aaa_or_une);
            return true;
        }
        // The answer depends only on this handler's type, not on the exception, so it is the same
        // for every error except code 58.
        return (Object) this instanceof RetryableError;
    }
}
