/*
 * Handles the server reply for flipping one shopping-list item's purchased flag, which is flipped
 * locally before the request is sent. Every callback calls onItemAdded for the item first. Success
 * then refreshes the list, while onProgress and shouldRetry flip isPurchased back, rebuild the
 * product list from owner.shoppingList and re-enable the confirm button so the screen again
 * matches the server.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.ListItem;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ItemToggleCallback extends OwnedResponseHandler {

    public final ShoppingListDetailsWindow owner;
    public final ListItem item;

    public ItemToggleCallback(ShoppingListDetailsWindow owner, BaseLocationFragment handlerHost, ListItem item) {
        super(handlerHost);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListDetailsWindow.onItemAdded(owner, item);
        owner.refreshList();
    }

    @Override
    public void onProgress(int status) {
        ShoppingListDetailsWindow.onItemAdded(owner, item);
        // revert the local toggle
        item.isPurchased ^= true;
        owner.rebuildProductList(owner.shoppingList);
        owner.updateConfirmButton(true);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingListDetailsWindow.onItemAdded(owner, item);
        // revert the local toggle
        item.isPurchased ^= true;
        owner.rebuildProductList(owner.shoppingList);
        owner.updateConfirmButton(true);

        // The item flag is reverted before the switch, so it is undone whatever the error code is.
        switch (EnumTables.toZeroBased(getErrorCode(error))) {

            case 289:
                owner.showListRemovedError();
                return true;

            case 291:
                ShoppingListDetailsWindow.showItemRemovedError(owner);
                return true;

            // Any code other than 289 and 291 gets the shared answer: true only for a
            // NearbyPlacesCallback.
            default:
                return (Object) this instanceof NearbyPlacesCallback;

        }
    }

}
