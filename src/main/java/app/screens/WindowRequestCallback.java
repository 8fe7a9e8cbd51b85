package app.screens;

import java.util.ArrayList;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class WindowRequestCallback extends OwnedResponseHandler {
    public final CompaniesNewslettersFragment window;
    public final ArrayList results;

    public WindowRequestCallback(CompaniesNewslettersFragment executor, BaseLocationFragment window, ArrayList results) {
        super(window);
        this.window = executor;
        this.results = results;
    }

    @Override
    public void onProgress(int pProgress) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        getErrorCode(pError);
        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult pResult) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        if (pResult != null) {
            if (pResult.fromCache) {
                window.allIsCached = true;
            }
            CompaniesNewslettersFragment.applyFavouriteResponse(window, pResult.getJsonArray(), results);
        }
    }

    @Override
    public void onFinished(ApiResult pResult) {
        CompaniesNewslettersFragment.finishFavouriteLoading(window);
        if (window.allIsCached) {
            window.reloadAllNewsletters(false);
        } else {
            CompaniesNewslettersFragment.applyFavouriteResponse(window, pResult.getJsonArray(), results);
        }
    }
}
