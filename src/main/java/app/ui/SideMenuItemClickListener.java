/*
 * Turns a side menu tap into a pending action on the MainActivity behind the adapter's listener,
 * which the cast requires to be a MainActivity.SideMenuCallback.
 */
package app.ui;

import android.view.View;

import app.model.Slot;
import pl.elnezo.tapon.mobile.MainActivity;

public class SideMenuItemClickListener implements View.OnClickListener {

    public final Slot item;
    public final SideMenuAdapter adapter;

    public SideMenuItemClickListener(SideMenuAdapter adapter, final Slot item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        SideMenuAdapter.SideMenuListener listener = this.adapter.listener;
        if(listener != null) {
            MainActivity.SideMenuCallback callback = (MainActivity.SideMenuCallback) listener;
            MainActivity activity = callback.activity;
            // Only taken while no action is pending (negative value): it stores the slot id, locks
            // the drawer and closes it, so later taps are ignored until the value is reset.
            if (activity.pendingMenuAction < 0) {
                activity.pendingMenuAction = item.id;
                activity.setDrawerEnabled(false);
                callback.activity.closeDrawer();
            }
        }
    }
}
