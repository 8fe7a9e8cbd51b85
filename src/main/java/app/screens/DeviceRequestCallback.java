package app.screens;

import app.json.RetryableError;
import app.model.ListItem;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.data.EnumTables;

/**
 * Callback for a request about one ListItem. Every outcome, progress included, first calls
 * onItemMoved for that item.
 */
public class DeviceRequestCallback extends OwnedResponseHandler {

    public final ShoppingListDetailsWindow owner;
    public final ListItem item;

    public DeviceRequestCallback(ShoppingListDetailsWindow owner, BaseLocationFragment fragment, ListItem item) {
        super(fragment);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingListDetailsWindow.onItemMoved(owner, item);

        // server error codes handled by this screen
        switch (EnumTables.toZeroBased(getErrorCode(exception))) {
            // Case values are compared after EnumTables.toZeroBased, not in the raw
            // form returned by getErrorCode.
            case 291:
                ShoppingListDetailsWindow.showItemRemovedError(owner);
                return true;
            case 289:
                owner.showListRemovedError();
                return true;
        }
        return this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingListDetailsWindow.onItemMoved(owner, item);

        // The item's isSelected flag is cleared only on success, before the list is refreshed.
        item.isSelected = false;
        owner.refreshList();
    }

    @Override
    public void onProgress(int progress) {
        ShoppingListDetailsWindow.onItemMoved(owner, item);
    }

}
