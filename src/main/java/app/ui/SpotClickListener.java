/*
 * Handles a click on a savings goal, and ignores it while the container is disabled. In selection
 * mode the click toggles that position's selection. Otherwise it opens a SavingGoalDialog for the
 * goal, using the fragment's list config, and attaches a PullRefreshListener built from the
 * fragment and the goal.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.SavingsGoal;
import app.dialog.SavingGoalDialog;
import app.screens.PullRefreshListener;
import app.screens.ShoppingGoalsFragment2;

public class SpotClickListener implements View.OnClickListener {
    public final ShoppingGoalAdapter owner;
    public final ViewGroup container;
    public final int position;
    public final SavingsGoal item;

    public SpotClickListener(ShoppingGoalAdapter owner, ViewGroup container, int position, SavingsGoal item) {
        this.owner = owner;
        this.container = container;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (container.isEnabled()) {
            if (owner.selectable) {
                ShoppingGoalAdapter.toggleSelection(owner, position);
            } else if (owner.itemCallback != null) {
                ShoppingGoalsFragment2 fragment = ((ShoppingGoalsFragment2.GoalsListener) owner.itemCallback).outer;
                double targetAmount = item.value;
                double savedAmount = item.savingsAmount;
                // Passes the remaining amount and the negated saved amount; for example, a target
                // of 500 with 120 saved gives 380 and -120.
                SavingGoalDialog dialog = new SavingGoalDialog(fragment.getMainActivity(), fragment.listConfig, targetAmount - savedAmount, -savedAmount);
                dialog.listener = new PullRefreshListener(fragment, item);
                dialog.show();
            }
        }
    }
}
