/*
 * Animator update listener that copies each animated Float into the target's startProgress and
 * invalidates the target so it redraws with the new value.
 */
package app.widget;

import android.animation.ValueAnimator;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MaterialProgressDrawable target;

    public ProgressUpdateListener(MaterialProgressDrawable target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        target.startProgress = ((Float) updatedAnimation.getAnimatedValue()).floatValue();
        target.invalidateSelf();
    }
}
