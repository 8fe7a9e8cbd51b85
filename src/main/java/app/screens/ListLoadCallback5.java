package app.screens;

import java.util.ArrayList;

import org.json.JSONArray;

import app.json.RetryableError;
import app.model.ItemCategory;
import app.net.RequestCallback;
import app.net.ServerResponse;

/**
 * List loader for the companies newsletters screen. finishAllLoading runs first on every path.
 */
public class ListLoadCallback5 extends RequestCallback {

    public final boolean append;

    public final CompaniesNewslettersFragment window;

    public final boolean reset;

    public ListLoadCallback5(CompaniesNewslettersFragment window, BaseLocationFragment owner, boolean append, boolean reset) {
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
    public void onResult(ServerResponse response) {
        CompaniesNewslettersFragment.finishAllLoading(window, append);
        if (response != null) {
            // A cached result sets favouriteIsCached. onFinished then reloads everything instead
            // of using its own response.
            if (response.fromCache) {
                window.favouriteIsCached = true;
            }
            JSONArray jsonArray = response.getJsonArray();
            ArrayList<ItemCategory> items = window.parseItems(jsonArray);
            // With append set, the list is cleared and replaced through setItems(reset, ...);
            // otherwise items are added to it.
            if (append) {
                window.clearItems();
                window.setItems(reset, items);
            } else {
                window.addItems(items);
            }
        }
    }

    @Override
    public void onFinished(ServerResponse response) {
        CompaniesNewslettersFragment.finishAllLoading(window, append);
        if (window.favouriteIsCached) {
            window.reloadAllNewsletters(false);
            return;
        }
        JSONArray jsonArray = response.getJsonArray();
        ArrayList<ItemCategory> items = window.parseItems(jsonArray);
        if (append) {
            window.clearItems();
            window.setItems(reset, items);
        } else {
            window.addItems(items);
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompaniesNewslettersFragment.finishAllLoading(window, false);
        int errorCode = getErrorCode(e);
        return (Object) this instanceof RetryableError;
    }
}
