/*
 * Delivers the outcome of a shopping goal request to a ShoppingGoalDetailsWindow. Every callback
 * first calls onRequestCancelled on the window; onResult and onFinished then pass the result's
 * JSON object to applyGoal, and shouldRetry always returns false.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DetailsCallback extends OwnedResponseHandler {
    public final ShoppingGoalDetailsWindow fragment;

    public DetailsCallback(ShoppingGoalDetailsWindow shoppingGoalDetailsWindow, BaseLocationFragment owner) {
        super(owner);

        this.fragment = shoppingGoalDetailsWindow;
    }

    @Override
    public void onResult(ApiResult res) {
        ShoppingGoalDetailsWindow.onRequestCancelled(fragment);

        // onResult skips applyGoal for a null result, while onFinished reads its result without
        // that check.
        if (res != null) {
            ShoppingGoalDetailsWindow.applyGoal(fragment, res.getJsonObject());
        }
    }

    @Override
    public void onProgress(int progress) {
        ShoppingGoalDetailsWindow.onRequestCancelled(fragment);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingGoalDetailsWindow.onRequestCancelled(fragment);
        int errCode = getErrorCode(e);
        int index = EnumTables.toZeroBased(errCode);
        return false;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingGoalDetailsWindow.onRequestCancelled(fragment);

        ShoppingGoalDetailsWindow.applyGoal(fragment, result.getJsonObject());
    }
}
