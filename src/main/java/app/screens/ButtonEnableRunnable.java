package app.screens;

import androidx.core.view.ViewCompat;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;

/**
 * Runs after a like request. It clears the button's transient state, re-enables it, and takes the
 * liked company out of the list, which shows only companies the user does not follow yet.
 */
public class ButtonEnableRunnable implements Runnable {

    public final CompaniesWindow owner;
    public final CompaniesWindow.PendingLike item;

    public ButtonEnableRunnable(CompaniesWindow owner, CompaniesWindow.PendingLike item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        LikeButton button = item.likeButton;
        ViewCompat.setHasTransientState(button, false);
        item.likeButton.setEnabled(true);

        // The adapter is updated only while attached to an activity.
        if (owner.getMainActivity() != null) {

            owner.adapter.animateRemove(owner.companiesList, item.company);
        }
    }
};
