/*
 * Handles the reply to setting the phone number in SetPinTelephoneWindow. Failures and onProgress
 * restore the input state. Success calls fetchAccountInformation on the main activity with a new
 * ChangePinCallback that is given this window as both arguments.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class SetTelephoneCallback extends OwnedResponseHandler {
    public final SetPinTelephoneWindow owner;

    public SetTelephoneCallback(SetPinTelephoneWindow owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        SetPinTelephoneWindow.restoreInputState(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        SetPinTelephoneWindow.restoreInputState(owner);

        // Codes 99, 103 and 105 show the message and return true; every other code returns true
        // only when this instance implements RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            case 99:
            case 103:
            case 105:
                // The server message goes straight into the window's error info.
                owner.setErrorInfo(e.getMessage());
                return true;

            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        // No result data is read; finishing only starts the account fetch.
        owner.getMainActivity().fetchAccountInformation(new ChangePinCallback(this.owner, owner));
    }
}
