package app.screens;

import androidx.core.view.ViewCompat;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;

/**
 * Runs after a like request. It clears the button's transient state, re-enables it, and refreshes
 * that company's like.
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
        LikeButton button = item.button;
        ViewCompat.setHasTransientState(button, false);
        item.button.setEnabled(true);

        // The adapter is updated only while attached to an activity.
        if (owner.getMainActivity() != null) {

            owner.adapter.updateLike(owner.companiesList, item.companyId);
        }
    }
};
