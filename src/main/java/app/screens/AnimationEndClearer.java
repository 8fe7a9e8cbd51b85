package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Clears the owner's animator set reference when the animation ends. */
public class AnimationEndClearer extends AnimatorListenerAdapter {
    public final LoginFragment owner;
    public AnimationEndClearer(LoginFragment owner)   { this.owner = owner; }
    /**
     * Animator.cancel() also ends the animation, so the reference is cleared on cancel too.
     */
    @Override public void onAnimationEnd(Animator a) { owner.animatorSet = null; }
}
