/*
 * Handles a click on a savings goal row, and ignores it while the row container is disabled. When
 * the adapter is in selection mode, the click toggles that position's selection. Otherwise it
 * opens a details window for the goal, passed serialized under the "goal" key and shown through
 * the main activity of the fragment reached via the adapter's item callback.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.model.SavingsGoal;
import app.screens.ShoppingGoalDetailsWindow;
import app.screens.ShoppingGoalsFragment2;

public class GoalDialogClickListener implements View.OnClickListener {
    public final ShoppingGoalAdapter owner;
    public final ViewGroup container;
    public final int position;
    public final SavingsGoal item;

    public GoalDialogClickListener(ShoppingGoalAdapter owner, ViewGroup container, int position, SavingsGoal item) {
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
                // The details window opens only while none of the fragment's removing,
                // activeLoading or closedLoading flags is set; a click in any of those states does
                // nothing.
                if (!fragment.removing && !fragment.activeLoading && !fragment.closedLoading) {
                    ShoppingGoalDetailsWindow detailsWindow = new ShoppingGoalDetailsWindow();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goal", item);
                    detailsWindow.setArguments(bundle);
                    fragment.getMainActivity().showWindow(detailsWindow, true);
                }
            }
        }
    }
}
