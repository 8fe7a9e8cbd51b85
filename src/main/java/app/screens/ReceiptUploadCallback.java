/*
 * Handles the result of uploading a receipt image from AddReceiptWindow. A response holding at
 * least one bill is stored and leads to the company selection view. Anything else ends in the
 * error view, the pending view or the stored error message, chosen by the error code. Almost every
 * path that gets a server answer sets fileWasSent.
 */
package app.screens;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONObject;

import app.camera.AnalyticsLogger;
import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.ReceiptWithBills;
import app.net.ApiException;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptUploadCallback extends OwnedResponseHandler {

    public final AddReceiptWindow owner;

    public ReceiptUploadCallback(final AddReceiptWindow owner, final BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int percentage) {
        AddReceiptWindow.hideUploadProgress(owner);
        AddReceiptWindow.showConnectionLost(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        AddReceiptWindow.hideUploadProgress(owner);
        owner.fileWasSent = true;

        final JSONObject jsonObject = result.getJsonObject();

        // A missing object or a receipt without bills is routed through handleErrorCode(233), so
        // it reuses the normal error text and buttons.
        ReceiptWithBills receipt = ReceiptWithBills.parse(jsonObject);

        if (receipt == null || receipt.bills.isEmpty()) {
            owner.handleErrorCode(233);
            owner.showError(owner.lastError);
            owner.showErrorButtons(owner.showErrorInfo);
        } else {
            AnalyticsLogger.getLogger(owner.getMainActivity()).logEvent("mint_fmcg_receipt_uploaded");

            // The upload is logged as two analytics events, the second with fb_level 0.
            Bundle params = new Bundle();
            params.putInt("fb_level", 0);
            AnalyticsLogger.getLogger(owner.getMainActivity()).logEvent("fb_mobile_level_achieved", params);

            owner.uploadedReceipt = receipt;
            owner.selectCompanies(receipt, owner.company);
            owner.showCompanies();
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        AddReceiptWindow.hideUploadProgress(owner);

        int errorDescription = getErrorCode(exception);

        // An IOException is checked first, so a network failure always shows the connection-lost
        // state and never reaches the code handling.
        if (exception instanceof IOException) {
            AddReceiptWindow.showConnectionLost(owner);
            return true;
        }

        // When the window recognizes the code itself, its stored error is shown and the failure
        // counts as handled.
        if (owner.handleErrorCode(errorDescription)) {
            owner.fileWasSent = true;
            owner.showError(owner.lastError);
            owner.showErrorButtons(owner.showErrorInfo);
            return true;
        }

        switch (EnumTables.toZeroBased(errorDescription)) {
            case 225:
                // For this code the exception's data is parsed as a receipt, so the exception is
                // cast to ApiException. Data that isn't a JSONObject is parsed as null. Without a
                // chosen company the receipt goes to panicReceipt and the error is shown; with
                // one, it becomes the uploaded receipt and company selection is shown.
                owner.fileWasSent = true;
                owner.fileInPending = true;
                owner.showPendingState();
                break;
            case 286:
                owner.fileWasSent = true;
                owner.lastError = exception.getMessage();
                owner.showErrorInfo = true;

                if (owner.company == null) {
                    final Object data = ((ApiException) exception).data;
                    owner.panicReceipt = ReceiptWithBills.parse(data instanceof JSONObject ? ((JSONObject) data) : null);
                    owner.showError(owner.lastError);
                    owner.showErrorButtons(owner.showErrorInfo);
                } else {
                    final Object data = ((ApiException) exception).data;
                    owner.uploadedReceipt = ReceiptWithBills.parse(data instanceof JSONObject ? ((JSONObject) data) : null);
                    owner.selectCompanies(null, owner.company);
                    owner.showCompanies();
                }
                break;
            default:
                // Other codes keep the server message but clear showErrorInfo before the base
                // handling decides.
                owner.fileWasSent = true;
                owner.lastError = exception.getMessage();
                owner.showErrorInfo = false;
                return (Object) this instanceof NearbyPlacesCallback;
        }

        return true;
    }
}
