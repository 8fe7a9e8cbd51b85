/*
 * Handles a gift card history request for GiftCardHistoryFragment, and every outcome first calls
 * finishLoading and stopRefreshing on the owner. A result marked fromCache sets useShortRequest,
 * which switches a later onFinished from appending to a full reload. Failures are retried only
 * when the handler is a RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class GiftCardHistoryCallback extends OwnedResponseHandler {

    public final GiftCardHistoryFragment owner;

    public GiftCardHistoryCallback(GiftCardHistoryFragment owner, BaseLocationFragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult response) {
        GiftCardHistoryFragment.finishLoading(owner);
        GiftCardHistoryFragment.stopRefreshing(owner);

        // Once useShortRequest is set, a success reloads the history instead of appending the
        // response.
        if (owner.useShortRequest) {
            owner.reloadHistory(false);
        } else {
            GiftCardHistoryFragment.appendTransactions(owner, response.getJsonArray());
        }
    }

    @Override
    public void onResult(ApiResult response) {
        GiftCardHistoryFragment.finishLoading(owner);
        GiftCardHistoryFragment.stopRefreshing(owner);

        // A null response only clears the loading and refresh state and leaves the list as it was.
        if (response != null) {
            if (response.fromCache) {
                // Only this handler sets the flag here, and it never clears it.
                owner.useShortRequest = true;
            }

            // The transactions are appended even when fromCache is set.
            GiftCardHistoryFragment.appendTransactions(owner, response.getJsonArray());
        }
    }

    @Override
    public void onProgress(int secondsToRetry) {
        GiftCardHistoryFragment.finishLoading(owner);
        GiftCardHistoryFragment.stopRefreshing(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        GiftCardHistoryFragment.finishLoading(owner);
        GiftCardHistoryFragment.stopRefreshing(owner);

        getErrorCode(ex);

        return this instanceof RetryableError;
    }
}
