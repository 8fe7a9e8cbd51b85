/*
 * Reacts to a request made from ShoppingGoalDetailsWindow: every callback ends the request state
 * through onRequestFinished, and only onFinished then reloads the goal with loadGoal. An error
 * returns true only when this instance is a RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class SavingsRemoveCallback extends OwnedResponseHandler {
    public final ShoppingGoalDetailsWindow owner;

    public SavingsRemoveCallback(ShoppingGoalDetailsWindow owner, BaseLocationFragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingGoalDetailsWindow.onRequestFinished(owner);
        owner.loadGoal();
    }

    @Override
    public void onProgress(int secondsLeft) {
        ShoppingGoalDetailsWindow.onRequestFinished(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        ShoppingGoalDetailsWindow.onRequestFinished(owner);
        getErrorCode(ex);
        return this instanceof RetryableError;
    }
}
