package app.screens;

import android.view.View;

/**
 * Logout button; does nothing when the profile fragment has no listener.
 */
public class ButtonClickListener implements View.OnClickListener {
    public final UserProfileFragment owner;

    public ButtonClickListener(UserProfileFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        if(this.owner.listener != null) {
            this.owner.listener.onLogout();
        }
    }
}
