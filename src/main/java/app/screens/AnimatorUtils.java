package app.screens;

import android.animation.AnimatorSet;

public final class AnimatorUtils {
    /**
     * Sets the duration on animator; the caller gets back a separate, new AnimatorSet.
     */
    public static AnimatorSet withDuration(AnimatorSet animator, long duration) {
        animator.setDuration(duration);
        return new AnimatorSet();
    }
}
