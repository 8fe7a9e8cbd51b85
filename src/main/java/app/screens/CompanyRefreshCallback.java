package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Company;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * {@link OwnedResponseHandler} that binds the received Company data in {@link GiftCardHistoryFragment}
 */
public class CompanyRefreshCallback extends OwnedResponseHandler
{
    public final GiftCardHistoryFragment fragment;
    public final boolean reload;

    public CompanyRefreshCallback(GiftCardHistoryFragment fragment, BaseLocationFragment uiContainer, boolean reload)
    {
        super(uiContainer);
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    public boolean shouldRetry(Exception error)
    {
        // On error the progress, the pull-to-refresh indicator and the loading flag are all reset,
        // so a new refresh can start.
        GiftCardHistoryFragment.hideProgress(fragment);
        fragment.loading = false;
        GiftCardHistoryFragment.stopRefreshing(fragment);

        switch (EnumTables.toZeroBased(getErrorCode(error))) {

        }

        // Returns true only if this instance is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int unitsCompleted)
    {
        GiftCardHistoryFragment.hideProgress(fragment);
        fragment.loading = false;
        GiftCardHistoryFragment.stopRefreshing(fragment);
    }

    @Override
    public void onResult(ApiResult result)
    {
        // The company is overwritten by the parse result, even when that result is null.
        GiftCardHistoryFragment.hideProgress(fragment);
        fragment.loading = false;
        // make sure we have json
        if (result != null) {
            // create Company object
            fragment.company = Company.fromJson(result.getJsonObject());
            // check whether Company is not null
            if (fragment.company != null) {
                // bind Company information
                fragment.bindCompany(fragment.company);
                // retrieve and display history for these data
                GiftCardHistoryFragment.requestHistory(fragment, reload);
            } else {
                // Company is null
                // stop refreshing
                // if fragment is loading something, do not stop refreshing
                if (!fragment.loading) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }

                // display error message
                fragment.getMainActivity().showUnexpectedError();
            }
        } else {
            // A null result only stops the refresh indicator. No error is shown, and the company
            // is left as it was.
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFinished(ApiResult result)
    {
        // Same binding as onResult, but the result is used without a null check, so it must be
        // non-null here.
        GiftCardHistoryFragment.hideProgress(fragment);
        fragment.loading = false;
        // create Company object
        fragment.company = Company.fromJson(result.getJsonObject());
        // check whether Company is not null
        if (fragment.company != null) {
            // bind Company information
            fragment.bindCompany(fragment.company);
            // retrieve and display history for these data
            GiftCardHistoryFragment.requestHistory(fragment, reload);
        } else {
            // Company is null
            // stop refreshing
            // if fragment is loading something, do not stop refreshing
            if (!fragment.loading) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }

            // display error message
            fragment.getMainActivity().showUnexpectedError();
        }
    }

}
