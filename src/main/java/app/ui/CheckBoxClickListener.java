/*
 * Copies the SMS checkbox's checked state into the channel item on click. If the adapter has a
 * listener, it is cast to ItemClickCallback and given the checkbox and the item.
 */
package app.ui;

import android.view.View;

import app.model.CompanyChannels;
import app.screens.ItemClickCallback;

public class CheckBoxClickListener implements View.OnClickListener {
    public final FilterListAdapter owner;
    public final FilterListAdapter.FilterViewHolder holder;
    public final CompanyChannels.Channel item;

    public CheckBoxClickListener(FilterListAdapter owner, FilterListAdapter.FilterViewHolder holder, CompanyChannels.Channel item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = this.holder.smsCheck.isChecked();
        this.item.isEnabled = isChecked;
        if (this.owner.listener != null)
            ((ItemClickCallback) this.owner.listener).onChannelClicked(this.holder.smsCheck, this.item);
    }
}
