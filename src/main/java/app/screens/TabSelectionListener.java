package app.screens;

import com.google.android.material.tabs.TabLayout;

/**
 * Only b reacts, passing the tab's d to showHint; a and c do nothing.
 */
public class TabSelectionListener implements TabLayout.d_2 {

    public final SpotlightFragment owner;

    public TabSelectionListener(SpotlightFragment spotlightFragment) {
        owner = spotlightFragment;
    }

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
        owner.showHint(tab.d);
    }

    @Override
    public void c(TabLayout.g_2 tab) {
    }
}
