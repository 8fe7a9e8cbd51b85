package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Sets the owner's animatorSet to null once the animation ends, which also happens after a cancel.
 */
public class AnimationEndClearer2 extends AnimatorListenerAdapter {
    public final LoginFragment owner;

    public AnimationEndClearer2(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animatorSet = null;
    }
}
