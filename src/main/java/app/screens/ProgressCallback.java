/*
 * Handles the reply to a PIN set request from SetPinRepinWindow. Success chains into an
 * account-information fetch handled by SetPinCallback, which receives clearOnPress. Failures
 * re-enable the window and are routed by the error code after EnumTables.toZeroBased.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProgressCallback extends OwnedResponseHandler {
    public final boolean clearOnPress;
    public final SetPinRepinWindow host;

    @Override
    public void onProgress(int requestId) {
        SetPinRepinWindow.enableAndHideProgress(this.host);
    }

    @Override
    public void onFinished(ApiResult result) {
        SetPinRepinWindow presenter = this.host;
        presenter.getMainActivity().fetchAccountInformation(new SetPinCallback(presenter, presenter, this.clearOnPress));
    }

    @Override
    public boolean shouldRetry(Exception e) {
        // The input is re-enabled before any branch runs, so even the window-popping branch first
        // restores it.
        SetPinRepinWindow.enableAndHideProgress(this.host);

        int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode)) {
            case 77:
                // Pops the window stack to level 2 and, unlike the other named case, returns
                // false.
                this.host.getMainActivity().popWindowsTo(2, false, true);
                return false;
            case 105:
                // Marks the PIN field as wrong while the user stays on this window.
                this.host.pinInput.setError(true);
                return true;
            default:
                return ((Object) this instanceof RetryableError);
        }
    }

    public ProgressCallback(SetPinRepinWindow host, BaseLocationFragment owner, boolean clearOnPress) {
        super(owner);
        this.host = host;
        this.clearOnPress = clearOnPress;
    }
}
