package app.screens;

import android.view.View;

import app.dialog.ConfirmDialog;

/**
 * Row click handler. In remove mode it drops the cost at once. Otherwise it asks for confirmation.
 */
public class ItemToggleListener implements View.OnClickListener {

    public final FixedCostsFragment listAdapter;
    public final FixedCostsFragment.CostRow holder;

    public ItemToggleListener(FixedCostsFragment listAdapter, FixedCostsFragment.CostRow holder) {
        this.listAdapter = listAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final FixedCostsFragment listAdapter = this.listAdapter;

        if (listAdapter.removeMode) {
            FixedCostsFragment.CostRow holder = this.holder;

            // The row stays in the list, dimmed to half opacity, with its value cleared and its
            // icon disabled. The total is recomputed before listeners are told, so they see the
            // new value.
            listAdapter.removeCost(holder.cost);
            holder.valueView.setText(null);
            holder.nameView.setAlpha(0.5F);
            holder.iconView.setAlpha(0.5F);
            holder.iconView.setEnabled(false);
            listAdapter.updateCostValue();
            listAdapter.notifyCostsChanged();
            listAdapter.notifyUpdate();
        } else {
            FixedCostsFragment.CostRow holder = this.holder;
            ConfirmDialog confirmDialog = new ConfirmDialog(listAdapter.getMainActivity(), holder);

            // The confirmed action is handled by a BoundListener tied to this adapter.
            confirmDialog.listener = new BoundListener(listAdapter);
            confirmDialog.show();
        }
    }

}
