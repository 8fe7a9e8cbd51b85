/*
 * Handles the reply to a phone registration code check on the owning window; every outcome first
 * hides progress and re-enables input. A Boolean false result shows a rejection message. A
 * non-empty string result starts the registration activation request with a new handler, and
 * anything else shows an invalid-code message. shouldRetry converts the error code and shows a
 * specific message for two codes.
 */
package app.screens;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;

public class ActivationCodeCheckCallback extends OwnedResponseHandler {
    public final RegistrationByPhoneCodeWindow owner;
    public final String password;

    public ActivationCodeCheckCallback(RegistrationByPhoneCodeWindow owner, BaseLocationFragment ownerFragment, String password) {
        super(ownerFragment);
        this.owner = owner;
        this.password = password;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        RegistrationByPhoneCodeWindow.hideProgress(owner);
        owner.enableInput();
        // A Boolean false takes precedence over any string value, so the string is used only when
        // the result was not rejected.
        boolean rejected = result.data instanceof Boolean && !result.getBoolean();
        String resultCode = result.getString();

        if (rejected) {
            RegistrationByPhoneCodeWindow.showInfoResource(owner, R.string.window_registration_by_phone_code_error_aaa_or_une);
            return;
        }

        if (! TextUtils.isEmpty(resultCode)) {
            // The same password value is passed for two arguments. The owner serves as both owner and
            // fragment of the next handler.
            owner.getMainActivity().requestQueue.executeAsync(ApiRequests.activateRegistration( resultCode, password, password ),
                    new RegistrationActivateCallback(owner, owner));

        } else {
            RegistrationByPhoneCodeWindow.showInfoResource(owner, R.string.window_registration_by_phone_code_error_code_is_invalid);
        }
    }

    @Override
    public void onProgress(int httpResponseCode) {
        RegistrationByPhoneCodeWindow.hideProgress(owner);
        owner.enableInput();
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        RegistrationByPhoneCodeWindow.hideProgress(owner);
        owner.enableInput();
        // The error code is converted with EnumTables.toZeroBased before matching, so the case
        // values are in that converted form.
        int code = EnumTables.toZeroBased(getErrorCode(exception));
        switch (code) {
            // This case shows the exception's message, marks the code input as wrong and makes the
            // keyboard clear it on the next press.
            case 77:
                owner.showInfo(exception.getMessage());
                owner.codeInput.setError(true);
                owner.getMainActivity().keyboard.setClearAfterPress(true);
                return true;
            // This case shows the same resource message as a rejected result in onFinished.
            case 58:
                RegistrationByPhoneCodeWindow.showInfoResource(owner, R.string.window_registration_by_phone_code_error_aaa_or_une);
                return true;
            default:
                return (Object) this instanceof RetryableError;
        }
    }
}
