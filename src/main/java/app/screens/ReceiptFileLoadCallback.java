/*
 * Applies receipt file data from the server to the receipt details fragment. Every callback first
 * calls onSaveRetryFinished on the fragment. onFinished and a non-null onResult then pass the
 * response's JSON object to applyFileJson.
 */
package app.screens;

import org.json.JSONObject;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ReceiptFileLoadCallback extends OwnedResponseHandler {
    public final ReceiptDetailsFragment fragment;

    public ReceiptFileLoadCallback(final ReceiptDetailsFragment fragment, final BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        ReceiptDetailsFragment.onSaveRetryFinished(fragment);

        // Retries only if this handler is also a RetryableError; the fragment state is reset
        // either way.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptDetailsFragment.onSaveRetryFinished(fragment);

        final JSONObject fileData = result.getJsonObject();
        ReceiptDetailsFragment.applyFileJson(fragment, fileData);
    }

    @Override
    public void onProgress(int progressPercents) {
        ReceiptDetailsFragment.onSaveRetryFinished(fragment);
    }

    @Override
    public void onResult(ApiResult result) {
        ReceiptDetailsFragment.onSaveRetryFinished(fragment);

        // A null result only resets the fragment.
        if (result != null) {
            final JSONObject fileData = result.getJsonObject();
            ReceiptDetailsFragment.applyFileJson(fragment, fileData);
        }
    }
}
