/*
 * Click handler for a company entry in the filter list. It hands the CompanyChannels item to the
 * adapter's filter listener.
 */
package app.ui;

import android.view.View;

import app.model.CompanyChannels;
import app.screens.ItemClickCallback;

public class FilterCompanyClickListener implements View.OnClickListener {

    public final CompanyChannels mItem;
    public final FilterListAdapter mAdapter;

    public FilterCompanyClickListener(FilterListAdapter adapter, CompanyChannels folder){
        mAdapter = adapter;
        mItem = folder;
    }

    @Override
    public void onClick(View v) {
        FilterListAdapter.FilterListener listener = mAdapter.listener;
        // The listener is read at click time, so one set after binding still receives the click.
        // It must also implement ItemClickCallback, or the cast throws.
        if (listener != null) {
            ((ItemClickCallback)listener).onCompanyClicked(mItem);
        }
    }
}
