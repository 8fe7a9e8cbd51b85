/*
 * Response handler for a request made from a ShoppingGoalDetailsWindow. Its error, progress and
 * finish callbacks each start by calling onRequestError on the owner, and a finished request then
 * reloads the goal.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class AddSavingsCallback extends OwnedResponseHandler {

    public final ShoppingGoalDetailsWindow owner;

    public AddSavingsCallback(ShoppingGoalDetailsWindow appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingGoalDetailsWindow.onRequestError(owner);

        int errorCode = getErrorCode(error);
        // no error code is handled here
        EnumTables.toZeroBased(errorCode);
        // The mapped error code does not affect the result, which depends only on the handler's
        // own type.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingGoalDetailsWindow.onRequestError(owner);

        // The goal is reloaded only in the finish path, not on error or progress.
        owner.loadGoal();
    }

    @Override
    public void onProgress(int total) {
        ShoppingGoalDetailsWindow.onRequestError(owner);
    }
}
