/*
 * Handles the reply to saving a list item for ShoppingListDetailsWindow. Each of the three
 * callbacks first passes the request to onItemSaved, so the window hears of it on every outcome,
 * and only a finished reply also refreshes the list.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.ListItem;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListItemAddCallback extends OwnedResponseHandler {
    public final ShoppingListDetailsWindow window;
    public final ListItem request;

    public ListItemAddCallback(final ShoppingListDetailsWindow window, final BaseLocationFragment fragment, ListItem request) {
        super(fragment);
        this.window = window;
        this.request = request;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingListDetailsWindow.onItemSaved(window, request);

        final int errorCode = getErrorCode(e);
        // The raw error code is mapped by EnumTables.toZeroBased before matching; a mapped 289
        // shows the list-removed error and returns true.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 289:
                window.showListRemovedError();
                return true;
        }

        // Any other error returns true only when this handler is also a NearbyPlacesCallback, and
        // false otherwise.
        if ((Object) this instanceof NearbyPlacesCallback) {
            return true;
        }

        return false;
    }

    @Override
    public void onFinished(final ApiResult result) {
        ShoppingListDetailsWindow.onItemSaved(window, request);
        window.refreshList();
    }

    @Override
    public void onProgress(int progressItem) {
        ShoppingListDetailsWindow.onItemSaved(window, request);
    }
}
