/*
 * Handles the reply to the registration code check in RegistrationCodeFragment, and each callback
 * first hides progress and re-enables the form. A valid code opens
 * CompleteRegistrationPasswordWindow. It passes the code, the total step count and the next step
 * number. Any failure keeps the user on the code form with an error shown.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class RegistrationCodeCallback extends OwnedResponseHandler {

    public final RegistrationCodeFragment window;

    public RegistrationCodeCallback(RegistrationCodeFragment window, BaseLocationFragment locationFragment) {
        super(locationFragment);
        this.window = window;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        RegistrationCodeFragment.hideProgress(this.window);
        this.window.enableForm();
        // Code 58 shows a fixed error string. Code 77 shows the server message, marks codeInput as
        // erroneous and sets the keyboard to clear after the next press. Both return true, and any
        // other code returns true only when this instance is a RetryableError.
        switch (EnumTables.toZeroBased(getErrorCode(e))) {
            case 58:
                RegistrationCodeFragment.showErrorFromResource(this.window, R.string.window_complete_registration_code_error_aaa_or_une);
                return true;
            case 77:
                window.showError(e.getMessage());
                this.window.codeInput.setError(true);
                window.getMainActivity().keyboard.setClearAfterPress(true);
                return true;
            default:
                return (Object) this instanceof RetryableError;
        }
    }

    @Override
    public void onProgress(int progress) {
        RegistrationCodeFragment.hideProgress(this.window);
        this.window.enableForm();
    }

    @Override
    public void onFinished(ApiResult response) {
        boolean resCodeFlag;
        RegistrationCodeFragment.hideProgress(this.window);
        this.window.enableForm();

        // A Boolean false payload counts as a rejected code and is checked before the string, so
        // false shows the resource error rather than only marking codeInput.
        resCodeFlag = response.data instanceof Boolean && !response.getBoolean();
        String code = response.getString();
        if (resCodeFlag) {
            RegistrationCodeFragment.showErrorFromResource(this.window, R.string.window_complete_registration_code_error_aaa_or_une);
            return;
        } else if (TextUtils.isEmpty(code)) {
            this.window.codeInput.setError(true);
            return;
        } else {
            CompleteRegistrationPasswordWindow passwordWindow = new CompleteRegistrationPasswordWindow();
            Bundle args = new Bundle();
            args.putString("activationCode", code);
            args.putInt("stepsNumber", window.stepsNumber);
            // For example, currentStep 1 with stepsNumber 3 opens the password window as step 2 of
            // 3.
            args.putInt("currentStep", window.currentStep + 1);
            passwordWindow.setArguments(args);
            this.window.getMainActivity().showWindow(passwordWindow, true);
        }
    }
}
