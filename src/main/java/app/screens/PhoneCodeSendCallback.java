/*
 * Handles the response to sending a phone confirmation code from EditLoginConfirmPhoneWindow.
 * Every callback first calls resetAfterSend on that window. For three specific error codes, the
 * error message is shown on the form; on success, a SuccessFragment is opened with a description
 * and the action "phoneCodeSend".
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PhoneCodeSendCallback extends OwnedResponseHandler {

    public final EditLoginConfirmPhoneWindow window;

    /**
     * parentWindow is the form that gets reset and shown errors, and adapterWindow is passed up as
     * the handler's owner.
     */
    public PhoneCodeSendCallback(EditLoginConfirmPhoneWindow parentWindow, BaseLocationFragment adapterWindow) {
        super(adapterWindow);
        this.window = parentWindow;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        EditLoginConfirmPhoneWindow.resetAfterSend(this.window);
        // The raw error code is converted to zero-based before it is compared.
        int errorCode = EnumTables.toZeroBased(this.getErrorCode(error));
        // these server errors are shown inline on the form
        if (errorCode == 99 || errorCode == 103 || errorCode == 105) {
            this.window.setErrorText(error.getMessage());
            // Returns true after showing the message on the form.
            return true;
        } else {
            return (Object) this instanceof RetryableError;
        }
    }

    @Override
    public void onProgress(int progress) {
        EditLoginConfirmPhoneWindow.resetAfterSend(this.window);
    }

    @Override
    public void onFinished(ApiResult value) {
        EditLoginConfirmPhoneWindow.resetAfterSend(this.window);
        // The success screen reads "desc" for its text, and "action" identifies which operation
        // succeeded.
        SuccessFragment successFragment = new SuccessFragment();
        Bundle params = new Bundle();
        params.putString("desc", this.window.getString(R.string.window_edit_login_data_confirm_phone_code_send));
        params.putString("action", "phoneCodeSend");
        successFragment.setArguments(params);
        this.window.getMainActivity().showWindow(successFragment, true);
    }
}
