/*
 * Animator listener that sets the login fragment's animatorSet to null when the animation ends, so
 * the fragment stops holding the finished set.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class LoginAnimatorClearer extends AnimatorListenerAdapter {
    public final LoginFragment owner;

    public LoginAnimatorClearer(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animatorSet = null;
    }
}
