/*
 * Response handler that updates one shopping-list item in ShoppingListDetailsWindow. Every
 * callback first calls onItemStatusError for the item; onResult and onFinished then fill product
 * details from the result JSON.
 */
package app.screens;

import app.json.RetryableError;
import app.model.ListItem;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class WishSaveCallback extends OwnedResponseHandler {
    public final ShoppingListDetailsWindow owner;
    /**
     * The item whose status and details this handler updates.
     */
    public final ListItem wish;

    public WishSaveCallback(ShoppingListDetailsWindow owner, BaseLocationFragment fragment, ListItem wish) {
        super(fragment);
        this.owner = owner;
        this.wish = wish;
    }

    @Override
    public void onProgress(int percentage) {
        ShoppingListDetailsWindow.onItemStatusError(owner, wish);
    }

    @Override
    public void onResult(ApiResult result) {
        ShoppingListDetailsWindow.onItemStatusError(owner, wish);

        // onResult tolerates a null result, while onFinished below reads it without a check.
        if (result != null) {
            ShoppingListDetailsWindow.fillProductDetails(owner, wish, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListDetailsWindow.onItemStatusError(owner, wish);

        ShoppingListDetailsWindow.fillProductDetails(owner, wish, result.getJsonObject());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingListDetailsWindow.onItemStatusError(owner, wish);
        // True only for subclasses that implement RetryableError.
        return (Object) this instanceof RetryableError;
    }
}
