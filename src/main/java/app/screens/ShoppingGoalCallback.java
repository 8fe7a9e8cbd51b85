/*
 * Handles the reply to a request about one savings goal made from ShoppingGoalsFragment2. Every
 * callback first calls onRemoveCancelled on the fragment. On success, a goal flagged completed
 * opens a SuccessFragment that describes it, and any other goal makes the fragment reload its
 * data. In shouldRetry one specific mapped error code also triggers a reload.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.SavingsGoal;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class ShoppingGoalCallback extends OwnedResponseHandler {

    public final boolean completed;

    public final SavingsGoal goal;

    public final ShoppingGoalsFragment2 window;

    /**
     * completed is fixed at construction and decides which success path onFinished takes.
     */
    public ShoppingGoalCallback(ShoppingGoalsFragment2 shoppingGoalsFragment, BaseLocationFragment fragment, SavingsGoal goal, boolean completed) {
        super(fragment);
        window = shoppingGoalsFragment;
        this.goal = goal;
        this.completed = completed;
    }

    @Override
    public void onProgress(int httpStatusCode) {
        ShoppingGoalsFragment2.onRemoveCancelled(window);
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingGoalsFragment2.onRemoveCancelled(window);
        if (completed) {
            // The success screen gets its content from arguments: an action key, a description,
            // and an extra description with the goal's name wrapped in h3 tags.
            SuccessFragment successWindow = new SuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putString("action", "shoppingGoalCompleted");
            bundle.putString("desc", window.getString(R.string.window_shopping_goal_details_success));
            bundle.putString("extraDesc",
                    window.getString(R.string.window_shopping_goal_details_extra_success) + ": <h3>" + goal.name + "</h3>");
            successWindow.setArguments(bundle);
            window.getMainActivity().showWindow(successWindow, true);
        } else {
            // A goal that is not completed only triggers a reload of the fragment's data, with no
            // new window.
            window.reloadAll(false);
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingGoalsFragment2.onRemoveCancelled(window);
        // The raw error code is mapped through EnumTables.toZeroBased before it is compared.
        int errorCode = EnumTables.toZeroBased(getErrorCode(e));
        // For code 322 the fragment reloads and true is returned without the type check below.
        if (errorCode == 322) {
            window.reloadAll(false);
            return true;
        }
        return (Object) this instanceof RetryableError;
    }
}
