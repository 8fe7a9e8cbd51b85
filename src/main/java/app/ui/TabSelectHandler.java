package app.ui;

import android.view.View;

import app.model.SpotlightItem;
import app.screens.SpotlightSearchFragment;

/**
 * Switches the search to the tab of the tapped group, e.g. the shops tab for a shop result. A type
 * without a tab is ignored.
 */
public class TabSelectHandler implements View.OnClickListener {
    public final SpotlightListAdapter owner;
    public final SpotlightItem item;

    public TabSelectHandler(SpotlightListAdapter owner, SpotlightItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (owner.spotlightListener != null && item != null) {
            SpotlightSearchFragment fragment =
                    ((SpotlightSearchFragment.TabSelectorCallback) owner.spotlightListener).fragment;
            SpotlightSearchFragment.TabState tabState = SpotlightSearchFragment.getTabState(fragment, item.type);
            if (tabState != null && fragment.viewPager != null) {
                fragment.viewPager.setCurrentItem(tabState.pageIndex);
            }
        }
    }
}
