/*
 * Handles a tap on a fixed-cost row. In remove mode it removes the row's cost at once and dims the
 * row. Otherwise it opens a ConfirmDialog built from the row, whose answer goes to a BoundListener
 * for the fragment.
 */
package app.screens;

import android.view.View;

import app.dialog.ConfirmDialog;

public class ItemToggleListener implements View.OnClickListener {

    public final FixedCostsFragment fragment;
    public final FixedCostsFragment.CostRow holder;

    public ItemToggleListener(FixedCostsFragment fragment, FixedCostsFragment.CostRow holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final FixedCostsFragment fragment = this.fragment;

        if (fragment.removeMode) {
            FixedCostsFragment.CostRow holder = this.holder;

            // The value is cleared, name and icon drop to half opacity and the icon is disabled;
            // the fragment's update and notify calls then run with the cost already removed.
            fragment.removeCost(holder.cost);
            holder.valueView.setText(null);
            holder.nameView.setAlpha(0.5F);
            holder.iconView.setAlpha(0.5F);
            holder.iconView.setEnabled(false);
            fragment.updateCostValue();
            fragment.notifyCostsChanged();
            fragment.notifyUpdate();
        } else {
            FixedCostsFragment.CostRow holder = this.holder;
            ConfirmDialog confirmDialog = new ConfirmDialog(fragment.getMainActivity(), holder);

            confirmDialog.listener = new BoundListener(fragment);
            confirmDialog.show();
        }
    }

}
