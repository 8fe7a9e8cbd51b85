/*
 * Handles the responses to a receipt request made for AddReceiptWindow, and every path first hides
 * the loading state. A success parses the JSON object into a ReceiptWithBills, marks points as
 * received and shows the summary with the window's company. In shouldRetry, I/O exceptions go back
 * to the company list and return false, codes the window handles itself show its error and
 * buttons, and two matched codes either switch to the pending state or show the exception message.
 * onProgress also returns to the company list.
 */
package app.screens;

import java.io.IOException;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.ReceiptWithBills;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptAcceptCallback extends OwnedResponseHandler {
    public final AddReceiptWindow fragment;

    public ReceiptAcceptCallback(AddReceiptWindow window, BaseLocationFragment owner) {
        super(owner);
        fragment = window;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        fragment.hideLoading();
        int errorCode = getErrorCode(e);
        if (e instanceof IOException) {
            fragment.showCompanies();
            return false;
        }
        if (fragment.handleErrorCode(errorCode)) {
            fragment.showError(fragment.lastError);
            fragment.showErrorButtons(fragment.showErrorInfo);
            return true;
        }
        // Codes are converted by EnumTables.toZeroBased before matching. For 231, the exception
        // message becomes the window's lastError, and showErrorInfo is set to false and passed on
        // to showErrorButtons.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 225:
                fragment.fileInPending = true;
                fragment.showPendingState();
                return true;
            case 231:
                fragment.lastError = e.getMessage();
                fragment.showErrorInfo = false;
                fragment.showError(fragment.lastError);
                fragment.showErrorButtons(fragment.showErrorInfo);
                return true;
            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onFinished(ApiResult json) {
        fragment.hideLoading();
        JSONObject object = json.getJsonObject();
        fragment.pointsReceived = true;
        fragment.summaryReceipt = ReceiptWithBills.parse(object);
        fragment.showSummary(fragment.summaryReceipt, fragment.company);
    }

    @Override
    public void onProgress(int errorCode) {
        fragment.hideLoading();
        fragment.showCompanies();
    }

}
