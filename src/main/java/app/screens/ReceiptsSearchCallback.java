/*
 * Feeds search replies into a ReceiptsSearchWindow and starts queued follow-up requests, stopping
 * the loading and refresh indicators first in every callback. onResult appends its batch and sets
 * cacheMode when the batch came from cache. Once cacheMode is set, onFinished skips its own
 * append. onProgress starts nextRequest only while the main activity exists and is not paused.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptsSearchCallback extends OwnedResponseHandler {
    public final ReceiptsSearchWindow presenter;

    @Override
    public void onResult(ApiResult result) {
        ReceiptsSearchWindow.finishLoading(this.presenter);
        ReceiptsSearchWindow.stopRefreshing(this.presenter);

        // A null result skips both the cache flag and the append.
        if (result != null) {
            if (result.fromCache)
                this.presenter.cacheMode = true;
            ReceiptsSearchWindow.appendReceipts(this.presenter, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsSearchWindow.finishLoading(this.presenter);
        ReceiptsSearchWindow.stopRefreshing(this.presenter);

        ReceiptsSearchWindow presenter = this.presenter;
        if (!presenter.cacheMode)
            ReceiptsSearchWindow.appendReceipts(presenter, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ReceiptsSearchWindow.finishLoading(this.presenter);
        ReceiptsSearchWindow.stopRefreshing(this.presenter);

        int errorCode = getErrorCode(e);
        // Every code falls to default, so the outcome depends only on whether this instance is a
        // RetryableError.
        switch (EnumTables.toZeroBased(errorCode)) {
            default:
                return ((Object) this instanceof RetryableError);
        }
    }

    @Override
    public void onProgress(int requestId) {
        ReceiptsSearchWindow.finishLoading(this.presenter);
        ReceiptsSearchWindow.stopRefreshing(this.presenter);

        ReceiptsSearchWindow presenter = this.presenter;
        if (presenter.nextRequest != null) {
            if (presenter.getMainActivity() != null && !this.presenter.getMainActivity().paused) {
                // The queued request is recorded as pending and then started. If the activity is
                // missing or paused, the request is dropped, because nextRequest is cleared below
                // in either case.
                presenter.pendingRequest = presenter.nextRequest;
                this.presenter.startRequest(false, presenter.pendingRequest);
            }
            this.presenter.nextRequest = null;
        }
    }

    public ReceiptsSearchCallback(ReceiptsSearchWindow presenter, BaseLocationFragment owner) {
        super(owner);
        this.presenter = presenter;
    }
}
