/*
 * Handles the folders reply for AddReceiptExpenseFragment. Each callback first stops the folders
 * refresh, and a reply's JSON object is then applied through applyFoldersResponse.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class MessageRequestCallback extends OwnedResponseHandler {
    public final AddReceiptExpenseFragment window;

    @Override
    public void onProgress(int pProgress) {
        AddReceiptExpenseFragment.stopFoldersRefresh(window);
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        AddReceiptExpenseFragment.stopFoldersRefresh(window);
        int code = getErrorCode(pError);
        // Any error code other than 1 puts the exception message into the window's error view and
        // returns true. Only code 1 falls through to the RetryableError check, which holds only
        // when this handler is itself a RetryableError.
        if (code != 1) {
            window.errorView.setText(pError.getMessage());
            return true;
        }
        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult pResult) {
        AddReceiptExpenseFragment.stopFoldersRefresh(window);
        if (pResult != null)
            AddReceiptExpenseFragment.applyFoldersResponse(window, pResult.getJsonObject());
    }

    @Override
    public void onFinished(ApiResult pResult) {
        AddReceiptExpenseFragment.stopFoldersRefresh(window);
        AddReceiptExpenseFragment.applyFoldersResponse(window, pResult.getJsonObject());
    }

    public MessageRequestCallback(AddReceiptExpenseFragment window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }
}
