/*
 * Popup menu listener for ReceiptsStatisticsFragment that turns menu item ids into grouping modes.
 */
package app.screens;

import android.view.MenuItem;

import pl.elnezo.tapon.mobile.MainActivity;
import androidx.appcompat.widget.PopupMenu;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ReceiptsStatisticsFragment fragment;

    public MenuItemClickListener(ReceiptsStatisticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        final MainActivity mainActivity = fragment.getMainActivity();
        if (mainActivity != null) {
            // Ids 1, 2 and 3 pass the same number to changeGrouping and consume the click. Any
            // other id, or a fragment without a MainActivity, returns false, so the click is not
            // consumed.
            final int itemId = menuItem.getItemId();
            if (itemId == 1) {
                ReceiptsStatisticsFragment.changeGrouping(fragment, 1);
                return true;
            } else if (itemId == 2) {
                ReceiptsStatisticsFragment.changeGrouping(fragment, 2);
                return true;
            } else if (itemId == 3) {
                ReceiptsStatisticsFragment.changeGrouping(fragment, 3);
                return true;
            }
        }

        return false;
    }
}
