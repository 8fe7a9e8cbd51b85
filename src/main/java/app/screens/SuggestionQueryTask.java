package app.screens;

import android.text.TextUtils;

import java.util.HashMap;

import app.model.ListItem;
import app.net.ApiRequest;
import app.net.Settings;

// clears the current suggestions and requests new ones for the query
public class SuggestionQueryTask implements Runnable {

    public final ShoppingListDetailsWindow fragment;
    public final String query;

    public SuggestionQueryTask(ShoppingListDetailsWindow fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        // This task is now running, so it is no longer the pending one.
        fragment.pendingSearchTask = null;
        fragment.suggestedItems.clear();
        fragment.displayedItems.clear();
        // The typed query itself is always listed first when it is not empty, even before any
        // suggestions arrive.
        if(!TextUtils.isEmpty(fragment.searchQuery)) {
            ListItem item = new ListItem(fragment.searchQuery);
            fragment.displayedItems.add(item);
        }
        fragment.suggestionsAdapter.notifyDataSetChanged();

        // Suggestions are requested only while the activity exists and is not paused. Otherwise
        // the list stays cleared, with just the typed query.
        if (fragment.getMainActivity() != null && !fragment.getMainActivity().paused) {
            HashMap<String, String> params = new HashMap<>();
            // String.valueOf turns a null query into the text "null" rather than failing.
            params.put("name", String.valueOf(query));
            Settings settings = new Settings(5, -1L, false, false);
            ApiRequest request = new ApiRequest("Product/Suggester/find", params, settings, null);
            // a search is already running: remember the new request for later
            if (fragment.searchRequest != null) {
                fragment.loadRequest = request;
                // Only the newest request is kept in loadRequest. Any earlier one stored
                // there is replaced and never sent.
                fragment.getMainActivity().requestQueue.cancelTask(fragment.searchRequest);
            } else {
                fragment.searchRequest = request;
                fragment.showWindowProgress();
                fragment.getMainActivity().requestQueue.executeAsync(request, new DataCallback(fragment, fragment));
            }
        }
    }
}
