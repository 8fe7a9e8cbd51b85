/*
 * Handles a tap on a filter checkbox. It copies the checkbox's checked state onto the channel at
 * this row's position in the window's shared channel set, then passes the checkbox and channel on
 * to the window's filter listener.
 */
package app.screens;

import android.view.View;
import android.widget.CheckBox;

import app.model.CompanyChannels;
import app.ui.FilterListAdapter;

public class CheckBoxClickListener implements View.OnClickListener {
    public final FiltersWindow window;
    public final int position;
    public final CheckBox checkBox;

    public CheckBoxClickListener(FiltersWindow window, int position, CheckBox checkBox) {
        this.window = window;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        CompanyChannels channels = window.specialItem;
        if (channels != null) {
            CompanyChannels.Channel channel = channels.findChannel(position);
            if (channel != null) {
                // Read after the click has toggled the box, so the channel stores the value the
                // user just chose.
                channel.isEnabled = checkBox.isChecked();
                FilterListAdapter.FilterListener listener = window.filterListener;
                if (listener != null) {
                    ((ItemClickCallback) listener).onChannelClicked(checkBox, channel);
                }
            }
        }
    }
}
