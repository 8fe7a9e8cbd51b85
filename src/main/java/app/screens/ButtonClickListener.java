package app.screens;

import android.view.View;

/**
 * Facebook connect button; does nothing when the profile fragment has no listener.
 */
public class ButtonClickListener implements View.OnClickListener {
    public final UserProfileFragment owner;

    public ButtonClickListener(UserProfileFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        if(this.owner.listener != null) {
            ((ProfileListenerImpl) this.owner.listener).outer.pageLoader.startConnect();
        }
    }
}
