/*
 * Copies a channel row's push checkbox state into the channel's enabled flag when it is tapped,
 * then passes the checkbox and the channel to the adapter's listener.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.model.CompanyChannels;
import app.screens.ItemClickCallback;

public class PushChannelClickListener implements View.OnClickListener {

    public final CompanyChannels.Channel item;
    public final FilterListAdapter.FilterViewHolder holder;
    public final FilterListAdapter adapter;

    public PushChannelClickListener(FilterListAdapter adapter, FilterListAdapter.FilterViewHolder holder, CompanyChannels.Channel item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The model is updated before the callback, and even when no listener is set, so the
        // callback sees the new state.
        item.isEnabled = holder.pushCheck.isChecked();
        // A non-null listener must also be an ItemClickCallback, or the cast below throws.
        FilterListAdapter.FilterListener listener = adapter.listener;
        if (listener != null) {
            CheckBox pushCheck = holder.pushCheck;
            ((ItemClickCallback) listener).onChannelClicked(pushCheck, item);
        }
    }
}
