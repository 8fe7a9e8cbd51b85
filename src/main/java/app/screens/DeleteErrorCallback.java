/*
 * Handles the server reply to a request concerning one shopping list item, telling the details
 * window the item changed at every callback before acting. Error codes are mapped through
 * EnumTables.toZeroBased: 291 reloads the list and 289 shows the removed-list error, both
 * returning true. Any other code returns true only when this handler is also a RetryableError.
 * Success refreshes the list.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.ListItem;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DeleteErrorCallback extends OwnedResponseHandler {

    public final ListItem order;
    public final ShoppingListDetailsWindow fragment;

    public DeleteErrorCallback(ShoppingListDetailsWindow fragment, BaseLocationFragment owner, ListItem order) {
        super(owner);
        this.fragment = fragment;
        this.order = order;
    }

    @Override
    public void onProgress(int progress) {
        ShoppingListDetailsWindow.onItemChanged(fragment, order);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingListDetailsWindow.onItemChanged(fragment, order);
        int code = getErrorCode(exception);

        switch (EnumTables.toZeroBased(code)) {

            default: {
                return (this instanceof RetryableError);
            }

            case 291:
                fragment.refreshList();
                return true;

            case 289:
                fragment.showListRemovedError();
                return true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListDetailsWindow.onItemChanged(fragment, order);
        fragment.refreshList();
    }
}
