/*
 * Switches the current goals page into or out of selection mode on a long press of a goal row. The
 * adapter's itemCallback leads to the ShoppingGoalsFragment2, and that fragment toggles selection
 * mode on its current ShoppingGoalsFragment.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.SavingsGoal;
import app.screens.ShoppingGoalsFragment;
import app.screens.ShoppingGoalsFragment2;
import app.screens.ShoppingGoalsFragment2.GoalsListener;

public class GoalLongClickListener implements View.OnLongClickListener
{
    public final ShoppingGoalAdapter adapter;
    public final ViewGroup parent;
    public final SavingsGoal goal;

    public GoalLongClickListener(ShoppingGoalAdapter adapter, ViewGroup parent, SavingsGoal goal) {
        this.adapter = adapter;
        this.parent = parent;
        this.goal = goal;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        // When the parent list is disabled, false is returned, so the press is not consumed.
        if (!this.parent.isEnabled())
            return false;

        if (this.adapter.itemCallback != null) {
            final SavingsGoal goal = this.goal;
            final GoalsListener listener = (GoalsListener) this.adapter.itemCallback;
            final ShoppingGoalsFragment2 fragment = listener.outer;
            final ShoppingGoalsFragment f = fragment.getCurrentFragment();

            if (f != null) {
                if (f.isSelectionEnabled()) {
                    fragment.setSelectionMode(f, false);
                } else {
                    // The pressed goal is marked selected before selection mode starts, so the
                    // mode opens with this goal already selected.
                    goal.isFavorite = true;
                    fragment.setSelectionMode(f, true);
                }
            }

            // Once a callback exists the press is consumed, even when there is no current fragment
            // to toggle.
            return true;
        }
        
        return false;
    }
}
