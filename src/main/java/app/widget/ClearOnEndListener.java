/*
 * Animator listener that clears the owner's pendingAnimatorSet field once an animation ends, so
 * the owner no longer holds a finished set.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ClearOnEndListener extends AnimatorListenerAdapter {
    public final PressRippleDrawable owner;

    public ClearOnEndListener(PressRippleDrawable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.pendingAnimatorSet = null;
    }
}
