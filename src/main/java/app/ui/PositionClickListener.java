/*
 * Click listener tied to one fixed row position of a BudgetUserAdapter. A click toggles that row's
 * selection only while the group is enabled and the adapter is selectable.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public class PositionClickListener implements View.OnClickListener {
    public final BudgetUserAdapter owner;
    public final int position;
    public final ViewGroup group;

    public PositionClickListener(BudgetUserAdapter owner, ViewGroup group, int position) {
        this.owner = owner;
        this.group = group;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (group.isEnabled() && owner.selectable) {
            BudgetUserAdapter.toggleSelection(owner, position);
        }
    }
}
