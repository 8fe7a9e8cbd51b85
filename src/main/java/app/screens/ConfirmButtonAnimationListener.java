/*
 * When the confirm button animation ends, clears the owner's buttonAnimator and, if
 * getMainActivity() is not null, starts the animation again through animateConfirmButton.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ConfirmButtonAnimationListener extends AnimatorListenerAdapter {
    public final ShoppingListCreatorWindow owner;

    public ConfirmButtonAnimationListener(ShoppingListCreatorWindow context) {
        owner = context;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.buttonAnimator = null;

        if (owner.getMainActivity() != null)
            ShoppingListCreatorWindow.animateConfirmButton(owner);
    }
}
