package app.screens;

import com.google.android.material.tabs.TabLayout;

/**
 * Only onTabSelected reacts, passing the tab's position to showHint; the other two do nothing.
 */
public class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    public final SpotlightFragment owner;

    public TabSelectionListener(SpotlightFragment spotlightFragment) {
        owner = spotlightFragment;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        owner.showHint(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
