/*
 * Clears isPinChange on its SetPinCodeFragment when the animation ends, and keeps the empty
 * AnimatorListenerAdapter defaults for all other animation events.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SendCodeAnimationListener extends AnimatorListenerAdapter {
    public final SetPinCodeFragment owner;
    public SendCodeAnimationListener(SetPinCodeFragment owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.isPinChange = false;
    }
}
