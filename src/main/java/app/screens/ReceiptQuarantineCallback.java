/*
 * Handles the server reply to an upload started from an AddReceiptWindow, writing straight into
 * that window's fields. Every callback first calls finishUpload. A success moves panicReceipt into
 * uploadedReceipt, leaves panic mode and shows the pending state. An IOException or onProgress
 * shows the connection-lost notice.
 */
package app.screens;

import java.io.IOException;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptQuarantineCallback extends OwnedResponseHandler {

    public ReceiptQuarantineCallback(AddReceiptWindow owner, BaseLocationFragment pendingWindow) {
        super(pendingWindow);
        checkoutFragment = owner;

    }


    public final AddReceiptWindow checkoutFragment;

    @Override
    public boolean shouldRetry(Exception error) {
        AddReceiptWindow.finishUpload(checkoutFragment);

        getErrorCode(error);

        if (error instanceof IOException) {
            AddReceiptWindow.showConnectionLost(checkoutFragment);

            return true;
        }

        // Any error that is not an IOException returns true only when this instance is a
        // RetryableError.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {

        AddReceiptWindow.finishUpload(checkoutFragment);

        // The panic receipt is copied before it is cleared, because swapping these two lines would
        // store null in uploadedReceipt.
        checkoutFragment.uploadedReceipt = checkoutFragment.panicReceipt;
        checkoutFragment.panicReceipt = null;
        checkoutFragment.panicMode = false;
        checkoutFragment.panicRulesCheckBox.setChecked(false);
        checkoutFragment.fileInPending = true;
        checkoutFragment.showPendingState();
    }

    @Override
    public void onProgress(int percent) {
        AddReceiptWindow.finishUpload(checkoutFragment);
        AddReceiptWindow.showConnectionLost(checkoutFragment);

    }
}
