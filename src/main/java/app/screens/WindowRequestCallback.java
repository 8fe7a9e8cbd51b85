/*
 * Handles the favourites reply for CompaniesNewslettersFragment. Each callback first ends the
 * favourite loading state, and a reply is applied together with the results list given at
 * construction. A reply served from cache sets the window's allIsCached flag in onResult. While
 * that flag is set, onFinished calls reloadAllNewsletters(false) instead of applying its own
 * reply.
 */
package app.screens;

import java.util.ArrayList;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class WindowRequestCallback extends OwnedResponseHandler {
    public final CompaniesNewslettersFragment window;
    public final ArrayList results;

    public WindowRequestCallback(CompaniesNewslettersFragment fragment, BaseLocationFragment parentFragment, ArrayList results) {
        super(parentFragment);
        this.window = fragment;
        this.results = results;
    }

    @Override
    public void onProgress(int progress) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        getErrorCode(error);
        // Returns true only when this handler object is itself a RetryableError.
        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult result) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        if (result != null) {
            if (result.fromCache) {
                // This class only ever sets the flag and does not clear it.
                window.allIsCached = true;
            }
            CompaniesNewslettersFragment.applyFavouriteResponse(window, result.getJsonArray(), results);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        if (window.allIsCached) {
            window.reloadAllNewsletters(false);
        } else {
            CompaniesNewslettersFragment.applyFavouriteResponse(window, result.getJsonArray(), results);
        }
    }
}
