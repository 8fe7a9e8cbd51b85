/*
 * Handles a shopping-list page request for ShoppingListsFragment. The refresh flag picks where the
 * parsed lists go: when set, the closed lists are reset and loaded with them, passing showFooter;
 * when not, the lists are appended to the active lists. Each stage first calls finishActiveLoad,
 * with false for progress and errors and with refresh for result and finish. A cached result sets
 * activeNeedsReload, after which onFinished reloads everything instead of applying its own lists.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.ShoppingList;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListLoadCallback extends OwnedResponseHandler {
    public final ShoppingListsFragment owner;
    public final boolean refresh;
    public final boolean showFooter;

    public ListLoadCallback(ShoppingListsFragment owner, BaseLocationFragment root, boolean refresh, boolean showFooter) {
        super(root);
        this.owner = owner;
        this.refresh = refresh;
        this.showFooter = showFooter;
    }

    @Override
    public void onProgress(int progress) {
        ShoppingListsFragment.finishActiveLoad(owner, false);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingListsFragment.finishActiveLoad(owner, false);

        // The switch has only a default branch, so every code returns true only if this instance
        // implements RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        // Only the default branch exists, so retry depends only on RetryableError.
        switch (code) {

            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onResult(ApiResult result) {
        ShoppingListsFragment.finishActiveLoad(owner, refresh);

        if (result != null) {
            // The cached page is applied now but flagged, so onFinished calls reloadAll instead of
            // applying the final page.
            if (result.fromCache) owner.activeNeedsReload = true;

            ArrayList<ShoppingList> items = owner.parseLists(result.getJsonArray());
            if (refresh) {
                // resetClosed runs before loadClosedLists so the refreshed page starts from a
                // reset closed state.
                owner.resetClosed();
                owner.loadClosedLists(showFooter, items);
            } else {
                owner.appendActiveLists(items);
            }
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListsFragment.finishActiveLoad(owner, refresh);

        // The flag lives on the fragment, so a cached result from an earlier callback on the same
        // owner also leads to reloadAll; false is passed to it.
        if (owner.activeNeedsReload) {
            owner.reloadAll(false);
        } else {
            // Applies the final page through the same refresh branch as onResult.
            ArrayList<ShoppingList> items = owner.parseLists(result.getJsonArray());
            if (refresh) {
                owner.resetClosed();
                owner.loadClosedLists(showFooter, items);
            } else {
                owner.appendActiveLists(items);
            }
        }
    }

}
