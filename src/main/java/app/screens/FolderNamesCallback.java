/*
 * Passes folder responses from the server to the receipts folder details fragment through its
 * static handleFoldersResponse helper. Every failure asks for a retry, and onFinished and a
 * non-null onResult both hand the response's JSON object to that helper.
 */
package app.screens;

import org.json.JSONObject;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class FolderNamesCallback extends OwnedResponseHandler {
    public final ReceiptsFolderDetailsFragment fragment;

    public FolderNamesCallback(final ReceiptsFolderDetailsFragment fragment, final BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldRetry(final Exception ex) {
        // Every exception asks for a retry, with no error-code check and no UI reset.
        return true;
    }

    @Override
    public void onFinished(final ApiResult result) {
        final JSONObject response = result.getJsonObject();
        ReceiptsFolderDetailsFragment.handleFoldersResponse(fragment, response);
    }

    @Override
    public void onResult(final ApiResult result) {
        // A null result is ignored; otherwise it goes through the same handler as onFinished.
        if (result != null) {
            final JSONObject response = result.getJsonObject();
            ReceiptsFolderDetailsFragment.handleFoldersResponse(fragment, response);
        }
    }
}
