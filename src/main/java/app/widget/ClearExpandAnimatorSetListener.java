/*
 * Animator listener that, once an animation ends, drops the host drawable's animatorSet reference;
 * every other animation event is ignored.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clear the animator once finished animating.
 */
public class ClearExpandAnimatorSetListener extends AnimatorListenerAdapter {

    public final MorphingCrossDrawable host;

    public ClearExpandAnimatorSetListener(MorphingCrossDrawable host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls this after cancel, so a cancelled set is dropped as well.
        host.animatorSet = null;
    }
}
