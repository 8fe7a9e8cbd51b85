/*
 * Reports the outcome of a request about one ListItem to a ShoppingListDetailsWindow. Every
 * callback first calls onItemToggled(owner, request). shouldRetry then converts the error code
 * with EnumTables.toZeroBased and shows a list-removed or an item-removed error for the two codes
 * it handles, returning true for both.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.ListItem;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class PinSetCallback extends OwnedResponseHandler {

    public final ShoppingListDetailsWindow owner;
    public final ListItem request;

    public PinSetCallback(ShoppingListDetailsWindow fragment, BaseLocationFragment location, ListItem item) {
        super(location);
        this.owner = fragment;
        this.request = item;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingListDetailsWindow.onItemToggled(owner, request);

        // The switch compares the converted value, not the raw error code.
        final int code = EnumTables.toZeroBased(getErrorCode(exception));

        switch (code) {
            case 289:
                owner.showListRemovedError();
                return true;

            case 291:
                ShoppingListDetailsWindow.showItemRemovedError(owner);
                return true;

            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

    @Override
    public void onProgress(int progress) {
        ShoppingListDetailsWindow.onItemToggled(owner, request);
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingListDetailsWindow.onItemToggled(owner, request);
        // The isSelected flag is cleared before refreshList runs.
        request.isSelected = false;
        owner.refreshList();
    }
}
