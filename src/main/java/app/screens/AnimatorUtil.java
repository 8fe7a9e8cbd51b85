/*
 * Applies the given duration to an ObjectAnimator, then returns a newly created AnimatorSet.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public final class AnimatorUtil
{
    public static AnimatorSet withDuration(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        return new AnimatorSet();
    }
}
