package app.screens;

import java.io.IOException;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CheckoutCallback2 extends OwnedResponseHandler {

    public CheckoutCallback2(AddReceiptWindow owner, BaseLocationFragment pendingWindow) {
        super(pendingWindow);
        checkoutFragment = owner;

    }


    public final AddReceiptWindow checkoutFragment;

    @Override
    public boolean onError(Exception error) {
        // Upload state is cleared in every error case. IO errors show connection-lost and count as
        // handled.
        checkoutFragment.clearUploadState();

        getErrorCode(error);

        if (error instanceof IOException) {
            checkoutFragment.showConnectionLost();

            return true;
        }

        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onSuccess(ApiResult pendingWindow) {

        checkoutFragment.clearUploadState();

        // The receipt held in panic mode becomes the uploaded one, panic mode ends and pending
        // state is shown.
        checkoutFragment.uploadedReceipt = checkoutFragment.panicReceipt;
        checkoutFragment.panicReceipt = null;
        checkoutFragment.inPanicMode = false;
        checkoutFragment.panicRulesCheckBox.setChecked(false);
        checkoutFragment.fileInPending = true;
        checkoutFragment.showPendingState();
    }

    @Override
    public void onProgress(int percent) {
        checkoutFragment.clearUploadState();
        checkoutFragment.showConnectionLost();

    }
}
