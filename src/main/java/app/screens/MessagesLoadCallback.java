/*
 * Receives the message-list request's outcomes for a MessagesFragment and passes parsed JSON
 * arrays back to it. Each outcome first clears the fragment's loading state and refresh indicator,
 * so no path leaves a spinner running. A cached onResult can change what the later onFinished does
 * through the fragment's smallPages flag.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class MessagesLoadCallback extends OwnedResponseHandler {
    public final MessagesFragment fragment;

    public MessagesLoadCallback(MessagesFragment fragment, BaseLocationFragment ownerWindow) {
        super(ownerWindow);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int i) {
        MessagesFragment.resetLoadingState(this.fragment);
        MessagesFragment.finishRefresh(this.fragment);
    }

    @Override
    public void onResult(ApiResult response) {
        MessagesFragment.resetLoadingState(this.fragment);
        MessagesFragment.finishRefresh(this.fragment);
        if (response != null) {
            // A cached response sets smallPages. The later onFinished then reloads instead of
            // applying its own array.
            if (response.fromCache) {
                this.fragment.smallPages = true;
            }
            // A null response skips parsing, but the loading indicators have already been cleared
            // above.
            MessagesFragment.onMessagesLoaded(this.fragment, response.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        MessagesFragment.resetLoadingState(this.fragment);
        MessagesFragment.finishRefresh(this.fragment);
        if (this.fragment.smallPages) {
            // The fresh response body is not applied in this branch; the fragment fetches the list
            // again itself.
            this.fragment.reloadMessages(false);
        } else {
            MessagesFragment.onMessagesLoaded(this.fragment, response.getJsonArray());
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        MessagesFragment.resetLoadingState(this.fragment);
        MessagesFragment.finishRefresh(this.fragment);
        // The error code is looked up, but no code gets special handling here.
        switch (EnumTables.toZeroBased(getErrorCode(exception))) {
        }
        // Reports a retry only when this instance is also a NearbyPlacesCallback; otherwise it
        // returns false after clearing the indicators.
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
