/*
 * Handles the reply to a shopping-list removal request. Every callback calls
 * finishActionAfterRemove on the owner. On success the lists are reloaded with reloadAll(false),
 * and one specific error code gets the same reload instead of the default result.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ShoppingListsRemoveCallback extends OwnedResponseHandler {

    public final ShoppingListsFragment owner;

    public ShoppingListsRemoveCallback(ShoppingListsFragment owner, BaseLocationFragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingListsFragment.finishActionAfterRemove(owner);
        owner.reloadAll(false);
    }

    @Override
    public void onProgress(int secondsToRetry) {
        ShoppingListsFragment.finishActionAfterRemove(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        ShoppingListsFragment.finishActionAfterRemove(owner);

        int code = getErrorCode(ex);
        // Only one code, after toZeroBased, is handled here: the lists are reloaded and true is
        // returned. Every other code falls through.
        switch (EnumTables.toZeroBased(code)) {
            case 289:
                owner.reloadAll(false);
                return true;
        }

        return this instanceof RetryableError;
    }
}
