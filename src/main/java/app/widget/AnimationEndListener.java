/*
 * Runs when the animation it is attached to ends and puts the owning CountProgressDrawable into
 * its final state: scale 1, running off, animator reference cleared, arc path rebuilt, then a
 * redraw.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
    public final CountProgressDrawable owner;

    public AnimationEndListener(CountProgressDrawable owner) {
        this.owner = owner;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        this.owner.scale = 1.0f;
        // With a count of zero or below, textScale and angle keep their last animated values.
        if (this.owner.count > 0) {
            this.owner.textScale = 1.0f;
            this.owner.angle = 360.0f;
        }
        this.owner.running = false;
        this.owner.animatorSet = null;
        this.owner.updateArcPath();
        this.owner.invalidateSelf();
    }
}
