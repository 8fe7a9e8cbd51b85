/*
 * Applies an amount confirmed in the saving goal dialog. It locks the goals screen and sends the
 * deposit for one goal, passing along whether the deposit completes the goal.
 */
package app.screens;

import app.dialog.SavingGoalDialog;
import app.model.SavingsGoal;
import app.net.ApiRequest;
import api.request.ApiRequests;

public class PullRefreshListener implements SavingGoalDialog.ValueListener {

    public final ShoppingGoalsFragment2 fragment;
    public final SavingsGoal request;

    public PullRefreshListener(ShoppingGoalsFragment2 fragment, SavingsGoal request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onValueConfirmed(double value) {
        // Skipped when the fragment has no activity, since the request queue lives there.
        if(fragment.getMainActivity() != null) {
            long goalId = request.id;
            fragment.swipeRefreshLayout.setRefreshing(true);
            fragment.setButtonsEnabled(false);
            fragment.removing = true;
            // Complete when the deposit covers what remains. Example: a goal of 500 with 450 saved
            // needs 50, so a deposit of 50 or more counts.
            boolean isComplete = value >= request.value - request.savingsAmount;
            ApiRequest task = ApiRequests.addWishSavings(goalId, value);
            fragment.getMainActivity().requestQueue.executeAsync(task, new ShoppingGoalCallback(fragment, fragment, request, isComplete));
        }
    }
}
