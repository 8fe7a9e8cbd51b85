/*
 * Handles a shopping-list request for ShoppingListsFragment. Each outcome ends the pending action
 * through finishActionAfterMark, and success moves the pager to its first page and reloads all
 * lists.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;

public class ListCallback extends OwnedResponseHandler {

    public final ShoppingListsFragment owner;

    public ListCallback(ShoppingListsFragment appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingListsFragment activity = this.owner;
        ShoppingListsFragment.finishActionAfterMark(activity);

        // The raw error code is mapped by EnumTables.toZeroBased before matching. Code 20 returns
        // false at once. Code 289 shows a dialog saying the list was removed, with a close
        // listener, and then returns true.
        int errorCode = getErrorCode(error);
        switch (EnumTables.toZeroBased(errorCode)) {
            case 20:
                return false;

            case 289:
                DimensionUtils.showMessageDialog(
                        activity.getMainActivity(),
                        activity.getString(R.string.oops_name),
                        activity.getString(R.string.info_shopping_list_was_removed),
                        activity.getString(R.string.close),
                        new ListRemovedCloseClickListener(activity));
                return true;
        }
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListsFragment activity = this.owner;
        ShoppingListsFragment.finishActionAfterMark(activity);

        // The page change is animated and happens before reloadAll(false).
        activity.pager.setCurrentItem(0, true);
        activity.reloadAll(false);
    }

    @Override
    public void onProgress(int total) {
        ShoppingListsFragment.finishActionAfterMark(owner);
    }
}
