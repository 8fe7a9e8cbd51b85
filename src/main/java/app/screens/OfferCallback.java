/*
 * Feeds the company response back into the shops window. Every path first clears the window's
 * loading state, and progress also stops the refresh indicator. onResult and onFinished both pass
 * the JSON object and reloadOnSuccess to onCompanyLoaded; onResult skips a null result, while
 * onFinished reads the result without that check.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class OfferCallback extends OwnedResponseHandler {

    public final CompanyShopsWindow screen;

    /**
     * Fixed at construction and forwarded unchanged to onCompanyLoaded.
     */
    public final boolean reloadOnSuccess;

    @Override
    public void onProgress(int progress) {
        CompanyShopsWindow.resetLoading(screen);
        CompanyShopsWindow.stopRefreshing(screen);
    }

    @Override
    public void onResult(ApiResult result) {
        CompanyShopsWindow.resetLoading(screen);
        if (result != null)
            CompanyShopsWindow.onCompanyLoaded(screen, result.getJsonObject(), reloadOnSuccess);
    }

    @Override
    public void onFinished(ApiResult result) {
        CompanyShopsWindow.resetLoading(screen);
        CompanyShopsWindow.onCompanyLoaded(screen, result.getJsonObject(), reloadOnSuccess);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompanyShopsWindow.resetLoading(screen);
        int code = getErrorCode(e);
        switch (EnumTables.toZeroBased(code)) {
            case 0:
            default:
                // All error codes share one answer: true only when this instance is also a
                // NearbyPlacesCallback.
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

    public OfferCallback(CompanyShopsWindow screen, BaseLocationFragment target, boolean reloadOnSuccess) {
        super(target);
        this.screen = screen;
        this.reloadOnSuccess = reloadOnSuccess;
    }

}
