package app.screens;

import android.view.View;

import app.model.CompanyChannels;
import app.ui.FilterListAdapter;

/**
 * The filter list's listener as FiltersWindow hands it to FilterListAdapter.
 */
public abstract class ItemClickCallback implements FilterListAdapter.FilterListener {

    public abstract void onChannelClicked(View checkBox, CompanyChannels.Channel channel);

    public abstract void onCompanyClicked(CompanyChannels item);
}
