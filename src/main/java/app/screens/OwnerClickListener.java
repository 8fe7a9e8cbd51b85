/*
 * Opens the steps window from the profile PIN screen. On click it reads the owner's listener and,
 * when one is set, casts it to PinStepsListener to reach its fragment's main activity.
 */
package app.screens;

import android.view.View;

public class OwnerClickListener implements View.OnClickListener {
    public final UserProfilePinFragment owner;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        UserProfilePinFragment.PinHost listener = this.owner.listener;
        if (listener != null) {
            UserProfileFragment2.openStepsWindow(((PinStepsListener) listener).fragment.getMainActivity());
        }
    }

    public OwnerClickListener(UserProfilePinFragment owner) {
        this.owner = owner;
    }
}
