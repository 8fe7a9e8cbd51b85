/*
 * Long-press handler for a savings goal row. While the adapter's rippleEnabled is set, it flips
 * the payout's flagged state and shows the delete icon only when the payout is flagged.
 */
package app.ui;

import android.view.View;

import app.model.Payout;

public class ToggleSelectionListener implements View.OnLongClickListener {
	public final SavingsGoalAdapter adapter;
	public final Payout item;
	public final SavingsGoalAdapter.ViewHolder holder;

	public ToggleSelectionListener(SavingsGoalAdapter adapter, Payout item, SavingsGoalAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		if (adapter.rippleEnabled) {
			// The flag is toggled and the new value is then used to choose the icon's visibility.
			holder.deleteIcon.setVisibility((item.flagged = !item.flagged) ? View.VISIBLE : View.GONE);
			return true;
		}
		// When disabled, returning false leaves the long press unconsumed.
		return false;
	}
}
