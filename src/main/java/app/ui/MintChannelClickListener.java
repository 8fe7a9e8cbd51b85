/*
 * Click handler for one channel checkbox in a filter list row. It stores the checkbox state on the
 * channel, then reports the box and the channel to the adapter's listener.
 */
package app.ui;

import android.view.View;

import app.model.CompanyChannels;
import app.screens.ItemClickCallback;

public class MintChannelClickListener implements View.OnClickListener {
    public final FilterListAdapter owner;
    public final FilterListAdapter.FilterViewHolder holder;
    public final CompanyChannels.Channel item;

    @Override
    public void onClick(View v) {

        // The model flag is written before the listener runs, so the listener receives an item
        // that already matches the box.
        item.isEnabled = holder.mintCheck.isChecked();
        // The listener must also implement ItemClickCallback, or the cast throws.
        if (owner.listener != null) {
            ((ItemClickCallback) owner.listener).onChannelClicked(holder.mintCheck, item);
        }
    }

    public MintChannelClickListener(FilterListAdapter owner, FilterListAdapter.FilterViewHolder holder, CompanyChannels.Channel item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }
}
