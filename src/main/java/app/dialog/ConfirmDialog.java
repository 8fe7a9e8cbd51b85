package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.screens.BoundListener;
import app.screens.FixedCostsFragment;
import pl.elnezo.tapon.mobile.R;

/**
 * Asks whether to remove the fixed cost of a row. On confirm the cost is removed from the
 * fragment reached through the listener, which must be a BoundListener: an extra row leaves its
 * container, a predefined row stays dimmed with its value cleared.
 */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface ButtonListener {
    }

    public final FixedCostsFragment.CostRow row;
    public ButtonListener listener;

    public ConfirmDialog(Context context, FixedCostsFragment.CostRow row) {
        super(context);
        this.row = row;
        setTitle(context.getString(R.string.window_receipts_budget_creator_remove_cost));
        setMessage(row.nameView.getText());
        setButton(BUTTON_POSITIVE, context.getString(R.string.window_receipts_budget_creator_remove_cost), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            FixedCostsFragment owner = ((BoundListener) listener).owner;
            owner.removeCost(row.cost);

            ViewGroup container = owner.extraContainer;
            if (container != null && row.rowView.getParent() == container) {
                owner.beginCostsTransition();
                container.removeView(row.rowView);
            } else {
                row.valueView.setText(null);
                row.nameView.setAlpha(0.5F);
                row.iconView.setAlpha(0.5F);
                row.iconView.setEnabled(false);
            }

            owner.updateCostValue();
            owner.notifyCostsChanged();
            owner.notifyUpdate();
        }
    }
}
