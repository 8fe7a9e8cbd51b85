/*
 * Receives the result of one spotlight search tab request, described by a TabState. Every path
 * first clears that tab's in-flight request. A cached result sets forceRefresh so the later final
 * result is skipped. A progress callback relaunches a queued follow-up search if the activity is
 * active.
 */
package app.screens;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SpotlightSearchCallback extends OwnedResponseHandler {

    public final SpotlightSearchFragment owner;
    public final SpotlightSearchFragment.TabState request;

    public SpotlightSearchCallback(SpotlightSearchFragment owner, BaseLocationFragment ownerFragment, SpotlightSearchFragment.TabState request) {
        super(ownerFragment);
        this.owner = owner;
        this.request = request;
    }

    /**
     * A result served from cache is shown right away and marks the tab for forced refresh, which
     * makes onFinished below skip it.
     */
    @Override
    public void onResult(@Nullable ApiResult result) {
        SpotlightSearchFragment.clearTabRequest(owner, request);

        SpotlightFragment fragment = owner.getFragmentFor(request.type);
        if (fragment != null) {
            fragment.onHide();
        }
        if (result != null) {
            if (result.fromCache) {
                request.forceRefresh = true;
            }
            SpotlightSearchFragment.handleSearchResults(owner, request, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        SpotlightSearchFragment.clearTabRequest(owner, request);

        SpotlightFragment fragment = owner.getFragmentFor(request.type);
        if (fragment != null) {
            fragment.onHide();
        }
        // Skipped when onResult already showed cached data for this request.
        if (request.forceRefresh) {
            return;
        }
        SpotlightSearchFragment.handleSearchResults(owner, request, result.getJsonArray());
    }

    /**
     * Refreshes the tab's fragment. A search queued while this one ran becomes the current
     * searchRequest and is sent only when the activity exists and is not paused. The queue is
     * emptied either way.
     */
    @Override
    public void onProgress(int httpResponseCode) {
        SpotlightSearchFragment.clearTabRequest(owner, request);
        SpotlightSearchFragment.refreshFragment(owner, owner.getFragmentFor(request.type));
        if (request.pendingRequest != null) {

            if (owner.getMainActivity() != null && !owner.getMainActivity().paused) {

                request.searchRequest = request.pendingRequest;
                owner.requestTab(request, false, request.searchRequest);
            }
            request.pendingRequest = null;
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        SpotlightSearchFragment.clearTabRequest(owner, request);

        SpotlightFragment fragment = owner.getFragmentFor(request.type);
        if (fragment != null) {
            fragment.onHide();
        }
        // The converted code is not used by the return below; the result depends only on this
        // handler's type.
        int code = EnumTables.toZeroBased(getErrorCode(exception));

        return (Object) this instanceof RetryableError;
    }
}
