/*
 * Receives newsletter list responses for CompaniesNewslettersFragment and sends the parsed
 * categories either into the favourites list or onto the full list, depending on append. onResult
 * may deliver a cached response first. That sets the window's favouriteIsCached flag, and
 * onFinished then ignores its own payload and reloads everything. Progress and failure callbacks
 * pass false to finishAllLoading instead of append.
 */
package app.screens;

import java.util.ArrayList;

import org.json.JSONArray;

import app.json.RetryableError;
import app.model.ItemCategory;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

/**
 * List loader for the companies newsletters screen. finishAllLoading runs first on every path.
 */
public class NewslettersLoadCallback extends OwnedResponseHandler {

    public final boolean append;

    public final CompaniesNewslettersFragment window;

    /**
     * Used only on the append path, where it is passed unchanged to loadFavouriteNewsletters.
     */
    public final boolean reset;

    public NewslettersLoadCallback(CompaniesNewslettersFragment window, BaseLocationFragment owner, boolean append, boolean reset) {
        super(owner);
        this.window = window;
        this.append = append;
        this.reset = reset;
    }

    @Override
    public void onProgress(int httpStatusCode) {
        CompaniesNewslettersFragment.finishAllLoading(window, false);
    }

    @Override
    public void onResult(ApiResult response) {
        CompaniesNewslettersFragment.finishAllLoading(window, append);
        if (response != null) {
            // A cached result sets favouriteIsCached. onFinished then reloads everything instead
            // of using its own response.
            if (response.fromCache) {
                window.favouriteIsCached = true;
            }
            JSONArray jsonArray = response.getJsonArray();
            ArrayList<ItemCategory> items = window.parseNewsletters(jsonArray);
            // With append set, favourites are cleared and reloaded carrying these items;
            // otherwise items are appended to the list.
            if (append) {
                window.clearFavourites();
                window.loadFavouriteNewsletters(reset, items);
            } else {
                window.appendAllNewsletters(items);
            }
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        CompaniesNewslettersFragment.finishAllLoading(window, append);
        // favouriteIsCached is only ever set to true in this class. Once a cached result has
        // arrived, every later onFinished for this window reloads instead of parsing, unless other
        // code clears the flag.
        if (window.favouriteIsCached) {
            // The reload gets false, and this response's array is never parsed.
            window.reloadAllNewsletters(false);
            return;
        }
        JSONArray jsonArray = response.getJsonArray();
        ArrayList<ItemCategory> items = window.parseNewsletters(jsonArray);
        if (append) {
            window.clearFavourites();
            window.loadFavouriteNewsletters(reset, items);
        } else {
            window.appendAllNewsletters(items);
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompaniesNewslettersFragment.finishAllLoading(window, false);
        int errorCode = getErrorCode(e);
        return (Object) this instanceof RetryableError;
    }
}
