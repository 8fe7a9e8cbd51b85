/*
 * Opens an EditLoginDataWindow through the profile listener's outer screen, but only when the
 * profile fragment has a listener set.
 */
package app.screens;

import android.view.View;

public class EditLoginDataClickListener implements View.OnClickListener {

    public final UserProfileFragment owner;

    public EditLoginDataClickListener(UserProfileFragment f) {
        this.owner = f;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            // The cast needs the listener to be a ProfileListenerImpl; any other type throws
            // ClassCastException.
            ProfileListenerImpl pl = (ProfileListenerImpl) owner.listener;

            EditLoginDataWindow w = new EditLoginDataWindow();
            pl.outer.getMainActivity().showWindow(w, true);
        }
    }
}
