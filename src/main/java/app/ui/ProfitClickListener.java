/*
 * Forwards a click on a profit row to the owning adapter's item listener, passing the profit this
 * listener was built for.
 */
package app.ui;

import android.view.View;

import app.model.LevelProfit;

public class ProfitClickListener implements View.OnClickListener {
    public final ProfitListAdapter owner;

    public final LevelProfit item;

    public ProfitClickListener(
            final ProfitListAdapter owner,
            final LevelProfit item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        // The listener is read at click time, so one set on the adapter later still receives
        // clicks; with none set, the click does nothing.
        ProfitListAdapter.ItemClickListener listener = owner.itemListener;
        if (listener != null) {
            // the listener opens the details screen of this profit
            listener.onCardClick(item);
        }
    }
}
