/*
 * Click handler for one level tab in a StatusesFragment's tab strip. Every click scrolls the strip
 * towards the clicked tab. Only when the tab's id differs from the fragment's currentLevel does
 * the handler make the tab current, refresh the status view from the session profile, notify the
 * fragment's listener and reset its loadMoreListener.
 */
package app.screens;

import android.view.View;

import app.model.Level;
import app.model.UserProfile;
import app.util.LoadMoreListener;

public class ScrollToTabClickListener implements View.OnClickListener {

    public final Level tab;

    public final StatusesFragment owner;

    public ScrollToTabClickListener(StatusesFragment statusesFragment, Level level) {
        owner = statusesFragment;
        tab = level;
    }

    @Override
    public void onClick(View v) {
        // Scroll the tab strip so that the clicked tab ends up centred
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // location[0] is the tab's left edge on screen. Subtracting half the strip width minus
        // half the tab width gives the offset handed to ScrollRunnable. Example: a tab at x=300
        // with width 100 in a strip 400 wide gives 300 - (200 - 50) = 150.
        int scrollX = location[0] - (owner.statusesScrollView.getWidth() / 2 - v.getWidth() / 2);
        // Posting defers the scroll to the view's message queue, so it runs after this click
        // handler returns.
        owner.statusesScrollView.post(new ScrollRunnable(owner, scrollX));
        Level selected = owner.currentLevel;
        // Nothing changes when the same tab is clicked again, so no
        // needless rebind or reload.
        if (selected == null || selected.id != tab.id) {
            owner.currentLevel = tab;
            UserProfile profile;
            // When getMainActivity() returns null or the session has no profile, the status view
            // is not refreshed, but the level still changes and the steps below still run.
            if (owner.getMainActivity() != null) {
                profile = owner.getMainActivity().session.getUserProfile();
            } else {
                profile = null;
            }
            if (profile != null) {
                owner.updateStatus(profile, true);
            }
            StatusesFragment.ProfileListener listener = owner.listener;
            // The listener and the loadMoreListener are both optional; each step is skipped when
            // its field is null.
            if (listener != null) {
                listener.onLevelChanged();
            }
            LoadMoreListener loadMoreListener = owner.loadMoreListener;
            if (loadMoreListener != null) {
                loadMoreListener.reset();
            }
        }
    }
}
